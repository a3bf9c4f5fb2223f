package com.rendavel.rtc.rtc

import com.obvalia.log.Param

/**
 * Takes an engine's network reports: the stream [url], the seconds since the room was entered and
 * the measures in [extra] ("uid", "quality", "delay" in ms, "lost" in %).
 */
interface OnDataCollectedCallback {
    fun onNetworkReport(url: String?, sec: Int, extra: Param?)
}
