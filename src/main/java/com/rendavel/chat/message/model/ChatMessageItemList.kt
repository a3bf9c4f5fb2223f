package com.rendavel.chat.message.model

import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.voice.VoiceMessageContent
import com.obvalia.network.data.list.BaseList

/**
 * The rows of a chat screen, following the chat: all its messages, or with [showHistory] off only
 * those of this visit.
 */
class ChatMessageItemList(private val chat: Chat?, private val showHistory: Boolean) : BaseList<MessageItem>(),
    BaseList.OnListUpdateListener {
    /** Server times are whole seconds, so the visit starts at its second. */
    private val openedAt = System.currentTimeMillis() / 1000 * 1000
    private val rows = HashMap<ChatMessage, MessageItem>()
    private var items: List<MessageItem> = emptyList()

    init {
        chat?.registerOnListUpdateListener(this)
        onListUpdate()
    }

    override fun onListUpdate() {
        val chat = chat ?: return
        items = (0 until chat.itemCount()).mapNotNull { runCatching { chat.itemAt(it) }.getOrNull() }
            .filter { showHistory || it.getCreateTime() >= openedAt || it.getMsgId() == 0L }
            .map { rows.getOrPut(it) { MessageItem(it) } }
        notifyListUpdate()
    }

    override fun itemCount(): Int = items.size

    override fun itemAt(index: Int): MessageItem = items[index]

    /**
     * Loads older messages; false when the chat has none left to load.
     */
    fun loadMore(callback: () -> Unit): Boolean {
        if (chat == null || !chat.hasMoreMessages()) {
            return false
        }
        chat.loadMore(callback)
        return true
    }

    fun findMessagePosition(message: ChatMessage): Int = items.indexOfFirst { it.message === message }

    /** The rows of what the member [uid] sent. */
    fun findMessagePositionsByUserId(uid: Long): List<Int> =
        items.indices.filter { !items[it].message.isSend() && items[it].message.getPeerMemberInfo().id() == uid }

    /**
     * The first received voice message not yet played after the one [messageId] names, by its id or
     * by the voice it played.
     */
    fun getNeighbourUnReadVoiceMessage(messageId: String): MessageItem? {
        val index = items.indexOfFirst {
            it.message.getMsgId().toString() == messageId || voiceUrl(it.message) == messageId
        }
        if (index < 0) {
            return null
        }
        return items.drop(index + 1).firstOrNull {
            it.message.getMessageType() == ChatMessageType.kVoice && !it.message.isSend() && !it.message.isReadVoice()
        }
    }

    private fun voiceUrl(message: ChatMessage) = VoiceMessageContent().parse(message.getContent()).url

    /**
     * Stops following the chat, and cancels what it is sending.
     */
    fun close() {
        chat?.unregisterOnListUpdateListener(this)
        chat?.close()
    }
}
