package com.rendavel.web.callback

import org.json.JSONObject

/**
 * The answer to a page's request that the native side gives later: whether it went well, and its
 * data.
 */
fun interface Callback {
    fun onResult(success: Boolean, data: JSONObject?)
}
