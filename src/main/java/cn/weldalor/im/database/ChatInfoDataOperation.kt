package cn.weldalor.im.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import cn.weldalor.im.chat.ChatInfo

object ChatInfoDataOperation {

    /**
     * Writes the conversation's row, with its last message's JSON and its draft.
     */
    fun saveChatInfo(context: Context, info: ChatInfo) {
        ImDatabase.of(context).insertWithOnConflict("chat_info", null, ContentValues().apply {
            put("chat_id", info.chatId)
            put("chat_type", info.chatType.value())
            put("last_message", info.lastMessage?.toJson()?.toString())
            put("draft", info.draft)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteChatInfoByChatId(context: Context, chatId: Long) {
        ImDatabase.of(context).delete("chat_info", "chat_id = ?", arrayOf(chatId.toString()))
    }
}
