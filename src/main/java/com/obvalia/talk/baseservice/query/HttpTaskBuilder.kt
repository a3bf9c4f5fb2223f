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

    fun setPostData(params: JSONObject) = setParams(params)

    fun addBodyParam(key: String, value: Any) = apply { params.put(key, value) }

    fun setListener(listener: HttpTask.Listener) = apply { this.listener = listener }

    fun setOnTaskResponseListener(listener: HttpTask.Listener) = setListener(listener)

    /** Starts the request. */
    fun build(): HttpTask = HttpTask({ HttpEngine.post(path, params) }, listener).execute()

    fun execute(): HttpTask = build()
}
