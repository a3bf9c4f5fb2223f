package cn.weldalor.im.util

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * Requests to the IM server.
 */
class ImServerHelper private constructor() {

    fun post(path: String, params: JSONObject, listener: HttpTask.Listener): HttpTask? =
        postWithOwner(this, path, params, listener)

    /**
     * [owner] is the object the request is made for, as its tag.
     */
    fun postWithOwner(owner: Any, path: String, params: JSONObject, listener: HttpTask.Listener): HttpTask? =
        HttpTaskBuilder(path).setParams(params).setListener(listener).build()

    companion object {
        private val instance = ImServerHelper()

        @JvmStatic
        fun instance() = instance
    }
}
