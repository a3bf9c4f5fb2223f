package cn.weldalor.im.chat.utils

/**
 * Told when a member turns out to be an excellent teacher; may be told off the main thread.
 */
fun interface ExcellentTeacherDataUpdate {
    fun onExcellentTeacherDataUpdate(uid: Long)
}
