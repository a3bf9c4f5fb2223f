/*
 * Deletes the stored chat info for this chat id through the database helper, doing nothing when
 * the manager has no context.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.database.ChatInfoDataOperation

internal class DeleteChatInfoAction(private val manager: ChatManager,
                                    private val info: ChatInfo) {

    suspend fun run() {
        manager.context?.let { ChatInfoDataOperation.deleteChatInfoByChatId(it, info.chatId)}
    }

}
