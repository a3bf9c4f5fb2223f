package cn.weldalor.im.picture

import android.content.Context
import android.graphics.BitmapFactory
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.utils.bitmap.BitmapUtil
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Uploads the pictures of picture messages.
 */
object PictureMessageTask {
    /** The longest side, in pixels, of a thumbnail. */
    private const val THUMB_SIZE = 200

    interface OnUploadPicture {
        fun onFailed(errMsg: String)

        /** [content] is the uploaded picture's content: `origin` and `tiny`, each with `url`, `w` and `h`. */
        fun onSuccess(content: String)
    }

    fun createThumbnail(context: Context, src: File, dst: File): Boolean = BitmapUtil.compress(src, dst, THUMB_SIZE)

    /**
     * Uploads the picture and the thumbnail named by a [PictureMessageContent]; without a
     * thumbnail the picture serves as its own.
     */
    fun upload(content: String?, listener: OnUploadPicture): HttpTask? = HttpTask({
        val local = JSONObject(content ?: "{}")
        val origin = uploadPicture(File(local.optString("path")))
        val tiny = local.optString("thumb").takeIf { it.isNotEmpty() }?.let { uploadPicture(File(it)) } ?: origin
        JSONObject().put("ret", true).put("content", JSONObject().put("origin", origin).put("tiny", tiny))
    }) { task ->
        if (task.result.success) listener.onSuccess(task.result.data.getString("content")) else listener.onFailed(task.result.errMsg())
    }.execute()

    /**
     * Uploads the picture in [file], which is its own thumbnail.
     */
    fun uploadPicture(file: File, listener: OnUploadPicture): HttpTask? =
        upload(PictureMessageContent(file.path, null).toJson().toString(), listener)

    private fun uploadPicture(file: File): JSONObject {
        val answer = HttpEngine.upload("/upload/file", file)
        if (!answer.optBoolean("ret")) {
            throw IOException(answer.optString("msg"))
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        return JSONObject().put("url", answer.getString("url")).put("w", bounds.outWidth).put("h", bounds.outHeight)
    }
}
