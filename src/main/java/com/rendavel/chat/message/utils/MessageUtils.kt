package com.rendavel.chat.message.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import cn.htjyb.ui.widget.XCProgressHUD
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.storage.AppStoragePaths
import com.rendavel.chat.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

/**
 * What the chat screen does with messages beyond typing them: local tips, and video uploads with a
 * progress HUD, of which only the newest request counts.
 */
object MessageUtils {
    val handler = Handler(Looper.getMainLooper())

    /** The newest upload request; the answers of older ones are dropped. */
    var currentId = 0L

    /** What is known of a video on the device, with a frame of it as its poster. */
    class VideoLocalMeta(val file: File?, val size: Long, val sizeFormat: String, val width: Int, val height: Int,
                         val duration: Int)

    /** The HUD of one upload, over the screen that started it. */
    class HudSession(activity: Activity) {
        val activityRef = WeakReference(activity)

        fun setMessage(message: String) {
            activityRef.get()?.let { XCProgressHUD.show(it, message) }
        }

        fun dismiss() {
            activityRef.get()?.let { XCProgressHUD.dismiss(it) }
        }
    }

    fun isActivityValid(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed

    fun showError(context: Context, error: Exception) {
        RendavelToastUtils.showToast(error.message?.ifEmpty { null } ?: context.getString(R.string.upload_failed))
    }

    fun progressMessage(activity: Activity, current: Int, total: Int): String =
        activity.getString(R.string.upload_progress, if (total > 0) current * 100 / total else 0)

    fun compressMessage(activity: Activity, progress: Float): String =
        activity.getString(R.string.compress_progress, (progress * 100).toInt())

    /**
     * Reads the video's size, dimensions and duration in seconds, and writes its first frame as
     * the poster; run it off the main thread.
     */
    fun videoMeta(context: Context, path: String?): VideoLocalMeta {
        val video = File(path ?: "")
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(video.path)
            fun number(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0
            val poster = retriever.getFrameAtTime(0)?.let { frame ->
                File(AppStoragePaths.getTempDir() + "poster_" + System.currentTimeMillis() + ".jpg").also { file ->
                    file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                }
            }
            VideoLocalMeta(poster, video.length(), "%.1fM".format(video.length() / 1048576f),
                number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                number(MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000)
        } catch (e: RuntimeException) {
            VideoLocalMeta(null, video.length(), "%.1fM".format(video.length() / 1048576f), 0, 0, 0)
        } finally {
            retriever.release()
        }
    }

    /**
     * Shows a tip in the chat, once; it is not sent.
     */
    fun sendLocalTip(chat: Chat, text: String) {
        if ((0 until chat.itemCount()).map { chat.itemAt(it) }
                .any { it.getMessageType() == ChatMessageType.kTip && it.getContent() == text }) return
        chat.insertMessage(ChatMessage.fromJson(JSONObject().put("ctype", chat.chatType().value())
            .put("mtype", ChatMessageType.kTip.value()).put("content", text).put("chat_id", chat.chatId())
            .put("ct_mills", System.currentTimeMillis())))
    }

    private fun startSession(activity: Activity): HudSession = HudSession(activity).also { session ->
        session.setMessage(activity.getString(R.string.upload_progress, 0))
        (activity as? LifecycleOwner)?.lifecycle?.let { it.addObserver(HudSessionObserver(it, session)) }
        currentId++
    }

    /**
     * Uploads the video's poster and the video, then sends it to the chat as a video message.
     */
    fun sendPicture(activity: Activity, chat: Chat, picture: Picture) {
        val session = startSession(activity)
        val requestId = currentId
        val context = activity.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            sendVideoMessage(context, picture.path, WeakReference(activity), requestId, session, null, WeakReference(chat))
        }
    }

    /**
     * Uploads the video; [function] gets its URL.
     */
    fun uploadVideo(activity: Activity, picture: Picture, function: (String?) -> Unit) {
        val session = startSession(activity)
        RendavelLargeFileUploader.getInstance().uploadVideo(picture.path, null,
            ImageUploadTask(WeakReference(activity), session, currentId, activity.applicationContext, function))
            ?: session.dismiss()
    }
}
