package com.obvalia.talk.baseservice.query

import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import org.json.JSONObject

/**
 * Builds a request to the server at [path] and starts it.
 */
class HttpTaskBuilder(private val path: String) {
    private var params = JSONObject()
    private var listener: HttpTask.Listener? = null

    fun setParams(params: JSONObject) = apply { this.params = params }

    fun setListener(listener: HttpTask.Listener) = apply { this.listener = listener }

    fun build(): HttpTask = HttpTask({ HttpEngine.post(path, params) }, listener)
}
