package cn.weldalor.im.chat

import android.content.Context
import com.obvalia.utils.ContextUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * What the server said of each chat's history, kept on the device: whether it holds older
 * messages than those fetched. A chat never fetched may have some.
 */
class ChatMessageOnServer private constructor(private val context: Context) {
    class MessageInfo(private var more: Boolean) {
        fun hasMore(): Boolean = more

        fun setHasMore(more: Boolean) {
            this.more = more
        }
    }

    private val infos = ConcurrentHashMap<Long, MessageInfo>()

    private val store
        get() = context.getSharedPreferences("chat_message_on_server", Context.MODE_PRIVATE)

    fun getMessageInfo(chatId: Long): MessageInfo =
        infos.getOrPut(chatId) { MessageInfo(store.getBoolean(chatId.toString(), true)) }

    fun save() {
        store.edit().apply { infos.forEach { (chatId, info) -> putBoolean(chatId.toString(), info.hasMore()) } }.apply()
    }

    companion object {
        private var shared: ChatMessageOnServer? = null

        /**
         * The record of the running app.
         */
        @JvmStatic
        @Synchronized
        fun instance(): ChatMessageOnServer = ContextUtil.getContext().let { app ->
            shared?.takeIf { it.context === app } ?: ChatMessageOnServer(app).also { shared = it }
        }
    }
}
