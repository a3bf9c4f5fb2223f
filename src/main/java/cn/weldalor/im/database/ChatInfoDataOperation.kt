/*
 * Keeps conversations in the `chat_info` table, one row per chat id: saving replaces that row,
 * loading rebuilds a ChatInfo from each row, and deleting drops it. ChatManager loads all rows
 * once when made.
 */
package cn.weldalor.im.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatType
import org.json.JSONObject

object ChatInfoDataOperation {

    /**
     * Writes the conversation's row, with its last message's JSON, its draft and whether it is pinned.
     */
    fun saveChatInfo(context: Context, info: ChatInfo) {
        // CONFLICT_REPLACE on the chat_id key makes a second save of a chat overwrite its row.
        ImDatabase.of(context).insertWithOnConflict("chat_info", null, ContentValues().apply {
            put("chat_id", info.chatId)
            put("chat_type", info.chatType.value())
            put("last_message", info.lastMessage?.toJson()?.toString())
            put("draft", info.draft)
            put("is_top", info.isTop)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The conversations kept on the device.
     */
    fun queryChatInfos(context: Context): List<ChatInfo> {
        val infos = ArrayList<ChatInfo>()
        ImDatabase.of(context).rawQuery("SELECT chat_id, chat_type, last_message, draft, is_top FROM chat_info", null).use {
            while (it.moveToNext()) {
                // A row whose type code ChatType doesn't know is skipped, not loaded.
                val type = ChatType.fromValue(it.getInt(1)) ?: continue
                infos.add(ChatInfo(type, it.getLong(0)).apply {
                    // `ctype` is taken from the row's chat_type column, replacing any in the
                    // stored JSON, before parsing.
                    lastMessage = it.getString(2)?.let { json -> ChatMessage.fromJson(JSONObject(json).put("ctype", type.value())) }
                    draft = it.getString(3)
                    // Any nonzero stored value reads as pinned.
                    isTop = it.getInt(4) != 0
                })
            }
        }
        return infos
    }

    fun deleteChatInfoByChatId(context: Context, chatId: Long) {
        ImDatabase.of(context).delete("chat_info", "chat_id = ?", arrayOf(chatId.toString()))
    }
}
