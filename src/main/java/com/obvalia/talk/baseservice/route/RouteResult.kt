package com.obvalia.talk.baseservice.route

import org.json.JSONObject

/**
 * What a provider route answers: whether it did its work, and the data it gives back.
 */
class RouteResult(val success: Boolean, val data: JSONObject? = null)
