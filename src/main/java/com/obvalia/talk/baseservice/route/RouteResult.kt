package com.obvalia.talk.baseservice.route

import org.json.JSONObject

/**
 * What a provider route answers: whether it did its work, and the data it gives back; whether the
 * same request again may be dropped, and [onResult], which the caller sets to hear an answer that
 * comes later.
 */
class RouteResult(val success: Boolean, val data: JSONObject? = null, val canIgnoreDuplicatedRequest: Boolean = false) {
    var onResult: ((Boolean, JSONObject) -> Unit)? = null
}
