package cn.weldalor.im.database

/**
 * A message as its row in the message table; [content] is the message's JSON.
 */
class ChatMessageData(
    val clientId: Long,
    val msgId: Long,
    val dialogId: Long,
    val createTime: Long,
    val content: String,
    val chatType: Int
)
