package com.rendavel.classroom.monitor

import com.obvalia.log.Param
import com.obvalia.log.TKLog

/**
 * The room's blank-screen check. The room posts it a few seconds after it opens and takes it
 * back as soon as the room reports an event; when it runs, the room has shown nothing yet, and it
 * reports so.
 */
class BlueScreenMonitor(private val lessonId: Long, private val startTime: Long) : Runnable {
    override fun run() {
        TKLog.event("classroom_blue_screen", Param().apply {
            put("lessonid", lessonId)
            put("starttime", startTime)
        })
    }
}
