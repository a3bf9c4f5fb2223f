/*
 * Builds the send request for a message: the chat's target, the message's type, content, local id,
 * subtype and mentions go in one JSON body posted to the IM server.
 */
package cn.weldalor.im.chat

import android.content.Context
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.util.ImServerHelper
import com.obvalia.network.HttpTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * A chat with one peer or in one group, whose messages go out through the IM server.
 */
internal class ImChat(context: Context, chatId: Long, chatType: ChatType) : Chat(context, chatId, chatType, true) {

    override fun createRequest(message: ChatMessage, listener: HttpTask.Listener): HttpTask {
        val at = JSONArray()
        // Each mentioned member becomes one JSON object in `at`; none gives an empty array.
        message.getAtMembers().let { members -> (0 until members.size()).forEach { at.put(members.valueAt(it).toJson()) } }
        // A group chat names its target `dialogid`, any other type `touid`, both with the chat id.
        val params = JSONObject()
            .put("ctype", chatType().value())
            .put(if (chatType() === ChatType.kGroupChat) "dialogid" else "touid", chatId())
            .put("mtype", message.getMessageType().value())
            .put("content", message.getContent())
            .put("localid", message.getLocalId())
            .put("subtype", message.subType)
            .put("at", at)
        return ImServerHelper.instance().post("/im/send/msg", params, listener)!!
    }
}
