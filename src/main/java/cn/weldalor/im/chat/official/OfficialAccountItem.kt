package cn.weldalor.im.chat.official

/**
 * An official account as the chat list shows it.
 */
data class OfficialAccountItem(val id: Long, val nickname: String, val avatar: String, val defaultMessage: String)
