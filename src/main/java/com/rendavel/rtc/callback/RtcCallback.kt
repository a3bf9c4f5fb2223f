package com.rendavel.rtc.callback

import org.json.JSONObject

/**
 * Carries the result of an engine call that finishes later back to whoever asked (the page):
 * [code] 0 when it went well, with its data.
 */
fun interface RtcCallback {
    fun onResult(code: Int, data: JSONObject?)
}
