package cn.weldalor.im.chat.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The teachers the server marks as excellent, as chats meet them; listeners hear of each new one.
 */
object ExcellentTeacherManager {
    private val teachers = ConcurrentHashMap.newKeySet<Long>()
    private val listeners = CopyOnWriteArrayList<ExcellentTeacherDataUpdate>()

    fun addTeacher(uid: Long) {
        if (teachers.add(uid)) {
            listeners.forEach { it.onExcellentTeacherDataUpdate(uid) }
        }
    }

    fun register(listener: ExcellentTeacherDataUpdate) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: ExcellentTeacherDataUpdate) {
        listeners.remove(listener)
    }
}
