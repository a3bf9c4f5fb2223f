package com.rendavel.chat.message.utils

import android.app.Activity
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.video.VideoMessageContent
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.picture.Picture
import org.json.JSONObject
import java.io.File

/**
 * What the chat screen does with messages beyond typing them.
 */
object MessageUtils {
    /**
     * Shows a tip in the chat; it is not sent.
     */
    fun sendLocalTip(chat: Chat, text: String) {
        chat.insertMessage(ChatMessage.fromJson(JSONObject().put("ctype", chat.chatType().value())
            .put("mtype", ChatMessageType.kTip.value()).put("content", text).put("chat_id", chat.chatId())
            .put("ct_mills", System.currentTimeMillis())))
    }

    /**
     * Uploads the video and sends it as a video message.
     */
    fun sendPicture(activity: Activity, chat: Chat, picture: Picture) {
        uploadVideo(activity, picture) { url ->
            chat.sendVoice(VideoMessageContent().apply {
                this.url = url ?: ""
                filename = File(picture.path).name
                mimetype = picture.mimeType ?: ""
            }.toJson().toString(), 1)
        }
    }

    /**
     * Uploads the video; [function] gets its URL.
     */
    fun uploadVideo(activity: Activity, picture: Picture, function: (String?) -> Unit) {
        HttpTask({ HttpEngine.upload("/upload/file", File(picture.path)) }) { task ->
            if (task.result.success && !activity.isDestroyed) {
                function(task.result.data.optString("url"))
            }
        }
    }
}
