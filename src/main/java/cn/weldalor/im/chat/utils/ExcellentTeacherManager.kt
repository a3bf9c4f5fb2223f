package cn.weldalor.im.chat.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * The teachers the server marks as excellent, as chats meet them.
 */
object ExcellentTeacherManager {
    private val teachers = ConcurrentHashMap.newKeySet<Long>()

    fun addTeacher(uid: Long) {
        teachers.add(uid)
    }
}
