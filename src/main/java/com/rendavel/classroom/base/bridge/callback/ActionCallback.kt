package com.rendavel.classroom.base.bridge.callback

import com.obvalia.log.Param

/**
 * Room-wide actions the page asks for: the record's params, leaving for a route, RTC events,
 * the room delay, the loading overlay and the screen mode.
 */
interface ActionCallback {
    fun setRecordParam(recordParam: Param)

    fun openRouteAndFinish(url: String)

    fun registerRtcEventHandler()

    fun getRoomDelay(): Long

    fun hideLoading()

    fun onScreenModeChanged(screenMode: Int, alarmMode: Int)
}
