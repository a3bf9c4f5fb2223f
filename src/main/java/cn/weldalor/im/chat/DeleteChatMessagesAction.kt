/*
 * Deletes every stored message for this chat id through the database helper, doing nothing when
 * the manager has no context.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.database.ChatMessageDataOperation

internal class DeleteChatMessagesAction(private val manager: ChatManager,
                                        private val info: ChatInfo) {

    suspend fun run() {
        manager.context?.let { ChatMessageDataOperation.deleteChatMessageByChatId(it, info.chatId) }
    }

}
