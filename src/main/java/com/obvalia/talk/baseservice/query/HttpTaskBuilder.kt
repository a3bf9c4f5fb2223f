package com.obvalia.talk.baseservice.query

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import org.json.JSONObject

/**
 * Builds a request to the server at [path] and starts it.
 */
class HttpTaskBuilder(private val path: String) {
    private var params = JSONObject()
    private var listener: HttpTask.Listener? = null
    private var owner: LifecycleOwner? = null

    fun setParams(params: JSONObject) = apply { this.params = params }

    fun setPostData(params: JSONObject) = setParams(params)

    fun addBodyParam(key: String, value: Any) = apply { params.put(key, value) }

    fun setListener(listener: HttpTask.Listener) = apply { this.listener = listener }

    fun setOnTaskResponseListener(listener: HttpTask.Listener) = setListener(listener)

    /** Ties the request to the owner: once the owner is destroyed the listener is not told. */
    fun setOwner(owner: LifecycleOwner?) = apply { this.owner = owner }

    /** Starts the request. */
    fun build(): HttpTask {
        val task = HttpTask({ HttpEngine.post(path, params) }, listener)
        owner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                task.cancel()
            }
        })
        return task.execute()
    }

    fun execute(): HttpTask = build()

    companion object {
        /** The activity's lifecycle, when it has one. */
        @JvmStatic
        fun ownerOf(activity: Activity): LifecycleOwner? = activity as? LifecycleOwner
    }
}
