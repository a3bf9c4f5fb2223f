package com.obvalia.talk.baseservice.file

import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.network.largefileupload.UploadResult
import java.io.File

/**
 * Uploads large files to the server's upload path, telling its listener how far it got.
 */
class RendavelLargeFileUploader private constructor() {
    /**
     * Told how a video upload goes: first its compression, then the bytes sent, then the result.
     */
    abstract class OnVideoUploadListener {
        open fun onVideoCompressProgress(progress: Float) {}

        open fun onProgress(current: Int, total: Int) {}

        open fun onSuccess(result: UploadResult?) {}

        open fun onFailure(e: Exception) {}
    }

    /**
     * Uploads the video at [path] as it is: this build compresses no video. [text] describes it.
     * Null when there is no file to upload.
     */
    fun uploadVideo(path: String?, text: String?, listener: OnVideoUploadListener): HttpTask? {
        val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return null
        val size = file.length().toInt()
        listener.onVideoCompressProgress(1f)
        return HttpTask({
            listener.onProgress(0, size)
            HttpEngine.upload("/upload/file", file).also { listener.onProgress(size, size) }
        }) { task ->
            if (task.result.success) listener.onSuccess(UploadResult(task.result.data.optString("url")))
            else listener.onFailure(Exception(task.result.errMsg()))
        }.execute()
    }

    companion object {
        private val instance = RendavelLargeFileUploader()

        @JvmStatic
        fun getInstance() = instance
    }
}
