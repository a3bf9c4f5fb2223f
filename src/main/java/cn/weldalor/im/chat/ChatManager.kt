package cn.weldalor.im.chat

import android.content.Context
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.official.OfficialAccountItem
import cn.weldalor.im.database.ChatInfoDataOperation
import cn.weldalor.im.util.ImServerHelper
import com.obvalia.account.AccountImpl
import com.obvalia.network.HttpTask
import com.obvalia.utils.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's conversations: the chats open on screen, each conversation's newest message, and the
 * delivery of the messages that arrive by push or are fetched from the server.
 */
class ChatManager private constructor(val context: Context?) {
    fun interface OnChatListChangeListener {
        fun onChatListChange()
    }

    /** Held while received messages are delivered. */
    val mutex = Mutex()

    /** The highest id of the messages received so far. */
    @Volatile
    var maxMessageId = 0L
        private set

    private val chats = ConcurrentHashMap<Long, Chat>()
    private val infos = ConcurrentHashMap<Long, ChatInfo>()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val listListeners = java.util.concurrent.CopyOnWriteArrayList<OnChatListChangeListener>()
    private val main = android.os.Handler(android.os.Looper.getMainLooper())

    init {
        context?.let { ChatInfoDataOperation.queryChatInfos(it).forEach { info -> infos[info.chatId] = info } }
    }

    /**
     * The conversations, newest first; listeners hear on the main thread when they change.
     */
    fun chatList(): List<ChatInfo> = infos.values.sortedByDescending { it.lastMessage?.getCreateTime() ?: 0L }

    /** Messages not seen yet, in all conversations. */
    fun unreadCount(): Int = infos.values.sumOf { it.unreadCount }

    fun addChatListListener(listener: OnChatListChangeListener) {
        listListeners.addIfAbsent(listener)
    }

    fun removeChatListListener(listener: OnChatListChangeListener) {
        listListeners.remove(listener)
    }

    private fun changed(info: ChatInfo?) {
        info?.let { context?.let { context -> ChatInfoDataOperation.saveChatInfo(context, it) } }
        main.post { listListeners.forEach { it.onChatListChange() } }
    }

    /** The system's own conversations, with fixed ids, can't be pinned. */
    fun isExcluded(chatId: Long): Boolean = chatId <= 0

    fun setTop(info: ChatInfo) = pin(info, true)

    fun unsetTop(info: ChatInfo) = pin(info, false)

    private fun pin(info: ChatInfo, top: Boolean) {
        (infos[info.chatId] ?: info).isTop = top
        info.isTop = top
        changed(infos[info.chatId] ?: info)
    }

    /**
     * Forgets every conversation and takes them again from the server: the newest message of each.
     */
    fun resetChats() {
        infos.values.toList().forEach { info -> context?.let { ChatInfoDataOperation.deleteChatInfoByChatId(it, info.chatId) } }
        infos.clear()
        changed(null)
        ImServerHelper.instance().post("/im/chat/list", JSONObject(), HttpTask.Listener { task ->
            val items = task.result.data.optJSONObject("ent")?.optJSONArray("items") ?: return@Listener
            (0 until items.length()).mapNotNull { ChatMessage.fromJson(items.getJSONObject(it)) }.forEach { saveMessage(it, true) }
        })
    }

    /**
     * The open chat of the conversation, made and loading its first page if it is not open yet.
     */
    fun getChat(info: ChatInfo): Chat? {
        val context = context ?: return null
        infos.putIfAbsent(info.chatId, info)
        return chats.getOrPut(info.chatId) { ImChat(context, info.chatId, info.chatType) }
    }

    /** The conversation as this manager holds it, with its draft; a new one when it holds none. */
    fun chatInfo(chatType: ChatType, chatId: Long): ChatInfo = infos[chatId] ?: ChatInfo(chatType, chatId)

    /**
     * Keeps what the user left typed in the chat.
     */
    fun saveDraft(chat: Chat, draft: String) {
        val info = infos.getOrPut(chat.chatId()) { ChatInfo(chat.chatType(), chat.chatId()) }
        info.draft = draft
        changed(info)
    }

    /**
     * The chat is on screen: what it holds has been seen.
     */
    fun onChatShow(chat: Chat) {
        infos[chat.chatId()]?.let {
            it.unreadCount = 0
            changed(null)
        }
    }

    /** The official accounts of the user [uid], shown among the conversations. */
    var officialAccounts: List<OfficialAccountItem> = emptyList()
        private set

    fun setOfficialAccounts(uid: Long, items: List<OfficialAccountItem>) {
        officialAccounts = items
    }

    fun clearOfficialAccounts() {
        officialAccounts = emptyList()
    }

    /**
     * Makes the message its conversation's newest when it is, keeping the conversation on the
     * device when [save].
     */
    fun saveMessage(message: ChatMessage, save: Boolean) {
        val info = infos.getOrPut(message.chatId()) { ChatInfo(message.chatType(), message.chatId()) }
        val last = info.lastMessage
        if (last == null || Chat.compareMessages(last, message) <= 0) {
            info.lastMessage = message
            changed(if (save) info else null)
        }
    }

    /**
     * A message the user sends is its conversation's newest.
     */
    fun sendMessage(message: ChatMessage, save: Boolean) = saveMessage(message, save)

    /**
     * After a message was deleted, the chat's newest message left stands for the conversation.
     */
    fun handleChatDelete(chat: Chat) {
        val info = infos[chat.chatId()] ?: return
        info.lastMessage = if (chat.itemCount() > 0) chat.itemAt(chat.itemCount() - 1) else null
        changed(info)
    }

    /**
     * Forgets the conversation and deletes what the device keeps of it.
     */
    fun deleteChat(info: ChatInfo) {
        infos.remove(info.chatId)
        chats.remove(info.chatId)?.close()
        changed(null)
        scope.launch {
            DeleteChatInfoAction(this@ChatManager, info).run()
            DeleteChatMessagesAction(this@ChatManager, info).run()
        }
    }

    /**
     * Fetches the messages sent to the user since the last one received.
     */
    fun requestMessages() {
        val uid = AccountImpl.instance().userId
        ImServerHelper.instance().post("/im/new/msgs", JSONObject().put("from", maxMessageId), HttpTask.Listener { task ->
            val items = task.result.data.optJSONObject("ent")?.optJSONArray("items") ?: return@Listener
            val messages = (0 until items.length()).mapNotNull { ChatMessage.fromJson(items.getJSONObject(it)) }
            CoroutineScope(Dispatchers.Main).launch { mutex.withLock { runReceivedMessageList(this@ChatManager, 0L, messages.toMutableList(), maxMessageId, uid) } }
        })
    }

    /**
     * The pushes not handled yet, handled one at a time in the order they arrived, on the main
     * thread, where an open chat's list is changed.
     */
    private val pushes = Channel<JSONObject>(Channel.UNLIMITED).also { channel ->
        CoroutineScope(Dispatchers.Main).launch { for (json in channel) handlePush(json) }
    }

    /**
     * The push entry: a push JSON for the user `uid`, of `type` 9001 for a live cast, else an IM
     * push.
     */
    fun onPush(json: JSONObject) {
        pushes.trySend(json)
    }

    private suspend fun handlePush(json: JSONObject) {
        val type = json.optInt("type")
        val uid = json.optLong("uid")
        if (type == 9001) {
            LiveCastMessageHandler(type, json, this@ChatManager, uid).run()
        } else {
            PushMessageHandler(json, this@ChatManager, uid).run()
        }
    }

    companion object {
        private var shared: ChatManager? = null

        /**
         * The manager of the running app.
         */
        @JvmStatic
        @Synchronized
        fun instance(): ChatManager = ContextUtil.getContext().let { app ->
            shared?.takeIf { it.context === app } ?: ChatManager(app).also { shared = it }
        }

        @JvmStatic
        fun getInstance() = instance()

        /**
         * Delivers the received messages with ids above [fromMessageId]; [maxMessageId] is the
         * newest id the server reported, 0 when it reported none.
         */
        fun runReceivedMessageList(manager: ChatManager, maxMessageId: Long, messages: MutableList<ChatMessage>,
                                   fromMessageId: Long, uid: Long) {
            runReceivedMessages(manager, messages.filter { it.getMsgId() > fromMessageId }.toMutableList(),
                maxMessageId, uid)
        }

        /**
         * Delivers messages received by the user [uid]: each is kept on the device and becomes
         * its conversation's newest; an open chat shows it, and a recall takes the recalled
         * message out. Called while [mutex] is held.
         */
        fun runReceivedMessages(manager: ChatManager, messages: MutableList<ChatMessage>, maxMessageId: Long, uid: Long) {
            manager.maxMessageId = maxOf(manager.maxMessageId, maxMessageId)
            for (message in messages) {
                manager.maxMessageId = maxOf(manager.maxMessageId, message.getMsgId())
                val chat = manager.chats[message.chatId()]
                if (chat != null && chat.isDuplicate(message)) {
                    continue
                }
                if (message.getMessageType() == ChatMessageType.kTip && message.getRecallMsgId() > 0) {
                    chat?.removeMessages(message.getRecallMsgId(), 0)?.deleteFromDb(manager.context)
                }
                message.saveToDb(manager.context)
                manager.saveMessage(message, true)
                chat?.insertMessage(message)
                if (chat?.isShown() != true) {
                    manager.infos[message.chatId()]?.let { it.unreadCount++ }
                    manager.changed(null)
                }
            }
        }
    }
}
