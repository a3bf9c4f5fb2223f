package cn.weldalor.im.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import cn.weldalor.im.chat.data.ChatType

object ChatMessageDataOperation {

    /**
     * Up to [limit] messages of the chat, newest first (by time, then client id), after the row at
     * [beforeTime] and [beforeClientId] unless the time is 0; none for a chat type with no table.
     * The client id pages through rows of the same time, so none is skipped.
     */
    fun queryByChatIdAndTimeWithLimit(context: Context, chatType: Int, chatId: Long, beforeTime: Long,
                                      limit: Int, beforeClientId: Long = 0): List<ChatMessageData> {
        val table = ChatType.fromValue(chatType)?.getTableName() ?: return emptyList()
        val before = if (beforeTime > 0) " AND (create_time < ? OR (create_time = ? AND client_id < ?))" else ""
        val cursor = if (beforeTime > 0) listOf(beforeTime, beforeTime, beforeClientId) else emptyList()
        val args = (listOf(chatType, chatId) + cursor + limit).map { it.toString() }
        val rows = ArrayList<ChatMessageData>()
        ImDatabase.of(context).rawQuery("SELECT client_id, msg_id, dialog_id, create_time, content, chat_type FROM $table " +
            "WHERE chat_type = ? AND dialog_id = ?$before ORDER BY create_time DESC, client_id DESC LIMIT ?", args.toTypedArray()).use {
            while (it.moveToNext()) {
                rows.add(ChatMessageData(it.getLong(0), it.getLong(1), it.getLong(2), it.getLong(3), it.getString(4), it.getInt(5)))
            }
        }
        return rows
    }

    /**
     * Writes the message's row, replacing the one with its client id.
     */
    fun saveChatMessageData(context: Context?, data: ChatMessageData) {
        val table = ChatType.fromValue(data.chatType)?.getTableName() ?: return
        ImDatabase.of(context ?: return).insertWithOnConflict(table, null, ContentValues().apply {
            put("client_id", data.clientId)
            put("msg_id", data.msgId)
            put("dialog_id", data.dialogId)
            put("create_time", data.createTime)
            put("content", data.content)
            put("chat_type", data.chatType)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun checkChatMessageByServerMessageId(context: Context, msgId: Long): Boolean =
        tables().any { table ->
            ImDatabase.of(context).rawQuery("SELECT 1 FROM $table WHERE msg_id = ?", arrayOf(msgId.toString()))
                .use { it.moveToFirst() }
        }

    fun deleteChatMessageData(context: Context, clientId: Long) {
        tables().forEach { ImDatabase.of(context).delete(it, "client_id = ?", arrayOf(clientId.toString())) }
    }

    fun deleteChatMessageByChatId(context: Context, chatId: Long) {
        tables().forEach { ImDatabase.of(context).delete(it, "dialog_id = ?", arrayOf(chatId.toString())) }
    }

    private fun tables() = ChatType.values().mapNotNull { it.getTableName() }.distinct()
}
