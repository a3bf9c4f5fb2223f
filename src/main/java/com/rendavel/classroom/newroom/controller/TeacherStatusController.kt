package com.rendavel.classroom.newroom.controller

import com.rendavel.profile.domain.ServicerStatus

/**
 * The servicer's (teacher's) status while a room is open: online in the room, and back to the
 * status it had before once the room closes.
 */
object TeacherStatusController {
    @Volatile
    private var status = ServicerStatus.kOffline

    @JvmStatic
    fun getCurrentStatus(): ServicerStatus = status

    /** [inRoom]: online; otherwise the [before] status, as read when the room opened. */
    @JvmStatic
    fun updateStatus(before: ServicerStatus, inRoom: Boolean) {
        status = if (inRoom) ServicerStatus.kOnline else before
    }
}
