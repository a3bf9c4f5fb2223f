package cn.weldalor.im.chat.data

/**
 * The kinds of message, by the server's `mtype`.
 */
enum class ChatMessageType(private val value: Int) {
    kText(1),
    kPicture(2),
    kVoice(3),
    kVideo(4),
    kTip(5),
    kFollowedPodcastMessage(6),
    kTransfer(7),
    kUnknown(-1);

    fun value(): Int = value

    companion object {
        /** kUnknown for a value this app does not know. */
        @JvmStatic
        fun fromValue(value: Int): ChatMessageType = values().firstOrNull { it.value == value } ?: kUnknown
    }
}
