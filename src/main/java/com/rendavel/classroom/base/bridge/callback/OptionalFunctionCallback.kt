package com.rendavel.classroom.base.bridge.callback

import com.rendavel.rtc.callback.RtcCallback
import com.rendavel.web.callback.Callback

/**
 * What the page may ask about the RTC session: its start and length, offline state and actions,
 * and user and room statistics.
 */
interface OptionalFunctionCallback {
    fun getRtcStartTime(): Long

    fun getRtcDuration(): Long

    fun setOfflineState(id: Int): Int

    fun requestOfflineAction(type: Int, callback: Callback)

    fun getUserStats(callback: RtcCallback, uid: Long)

    fun getRoomStats(callback: RtcCallback)
}
