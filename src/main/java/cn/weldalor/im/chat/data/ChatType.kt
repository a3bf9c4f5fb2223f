package cn.weldalor.im.chat.data

/**
 * The kinds of conversation, by the server's `ctype`, with the table that keeps each kind's
 * history on the device; kinds without one are not kept.
 */
enum class ChatType(private val value: Int, private val table: String?) {
    kSingleChat(1, "chat_message"),
    kGroupChat(2, "chat_message"),
    kGroupControl(3, null),
    kStuChat(4, null),
    kDependablePushMessage(5, null),
    kDirectBroadcastGroup(6, null),
    kClassRoomGroup(7, null);

    fun value(): Int = value

    fun getTableName(): String? = table

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ChatType? = values().firstOrNull { it.value == value }

        @JvmStatic
        fun shouldSave(type: ChatType): Boolean = type.table != null
    }
}
