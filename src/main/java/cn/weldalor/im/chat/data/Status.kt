package cn.weldalor.im.chat.data

/**
 * Where a message stands in being sent.
 */
enum class Status {
    NORMAL,
    SENDING,
    FAILED
}
