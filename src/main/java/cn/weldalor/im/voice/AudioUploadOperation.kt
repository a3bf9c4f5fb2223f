package cn.weldalor.im.voice

import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.rendavel.web.callback.OnAudioUploaded
import org.json.JSONObject
import java.io.File

/**
 * Uploads the recordings of voice messages.
 */
object AudioUploadOperation {
    /**
     * Uploads the recording named by a [VoiceMessageContent]; on success the listener gets the
     * content with the recording's URL in place of its file.
     */
    fun upload(content: String?, listener: OnAudioUploaded): HttpTask? = HttpTask({
        val local = JSONObject(content ?: "{}")
        HttpEngine.upload("/upload/file", File(local.optString("url"))).also {
            it.put("content", VoiceMessageContent(it.optString("url"), local.optInt("duration")).toJson().toString())
        }
    }) { task ->
        if (task.result.success) listener.onSuccess(task.result.data.getString("content")) else listener.onFailed(task.result.errMsg())
    }.execute()
}
