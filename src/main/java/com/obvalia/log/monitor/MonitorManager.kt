package com.obvalia.log.monitor

import android.app.Activity

/**
 * Stand-in for the host's monitor SDK, which this build does not have: whether it is watching.
 */
object MonitorManager {
    private var started = false

    @JvmStatic
    fun start(activity: Activity) {
        started = true
    }
}
