package com.rendavel.chat.operation

import android.app.Activity
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.util.ImServerHelper
import com.obvalia.network.HttpTask
import org.json.JSONObject

/**
 * What the chat screen tells and asks the server.
 */
object ChatOperation {
    /**
     * Tells the server the user opened the chat, so it counts its messages as read.
     */
    fun onChatOpened(activity: Activity, info: ChatInfo) {
        val chat = JSONObject().put("ctype", info.chatType.value())
            .put(if (info.chatType == ChatType.kGroupChat) "dialogid" else "touid", info.chatId)
        ImServerHelper.instance().post("/im/chat/open", chat, HttpTask.Listener { })
    }

    /**
     * Asks the server whether [peerId] is an official account; the answer comes while the screen
     * lives.
     */
    fun checkOfficialAccount(activity: Activity, peerId: Long, callback: (isOfficial: Boolean) -> Unit) {
        ImServerHelper.instance().post("/im/official/account/check", JSONObject().put("uid", peerId), HttpTask.Listener { task ->
            if (task.result.success && !activity.isDestroyed) {
                callback(task.result.data.optBoolean("official"))
            }
        })
    }
}
