package com.rendavel.classroom.base.bridge

import com.obvalia.log.Param
import com.rendavel.rtc.callback.RtcCallback
import com.rendavel.web.IWebBridge
import com.rendavel.web.callback.Callback
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the classroom registers share: the bridge they put the page's calls on, the callbacks the
 * calls go to, and taking both off again.
 */
abstract class BridgeRegister {
    @Volatile
    private var bridge: IWebBridge? = null
    private var holders: List<Any> = emptyList()
    private val methods = ArrayList<String>()

    /** Starts a registration on [bridge] for [callbacks], ending any earlier one. */
    protected fun attach(bridge: IWebBridge, vararg callbacks: Any?) {
        release()
        this.bridge = bridge
        holders = callbacks.filterNotNull()
    }

    protected fun on(method: String, handler: IWebBridge.Handler) {
        val target = bridge ?: return
        target.register(method, handler)
        methods.add(method)
    }

    /** A call with no result, answered with {} once [action] ran. */
    protected fun onVoid(method: String, action: (JSONObject) -> Unit) = on(method) { data, reply ->
        action(data)
        reply.done()
    }

    /** Sends the page an event; nothing when not registered. */
    protected fun send(name: String, data: JSONObject) {
        bridge?.notify(name, data)
    }

    /** Takes the page's calls off the bridge and forgets the bridge and the callbacks. */
    fun release() {
        bridge?.let { target -> methods.forEach { target.unregister(it) } }
        methods.clear()
        bridge = null
        holders = emptyList()
    }

    /** Releases this register when [owner] is one of its callbacks. */
    fun releaseFor(owner: Any) {
        if (holders.any { it === owner }) {
            release()
        }
    }
}

internal fun IWebBridge.Reply.done() = answer(JSONObject())

internal fun IWebBridge.Reply.result(value: Any) = answer(JSONObject().put("result", value))

/** An [RtcCallback] answering {"code", "data"}, the first time only. */
internal fun IWebBridge.Reply.rtc(): RtcCallback {
    val answered = AtomicBoolean()
    return RtcCallback { code, data ->
        if (answered.compareAndSet(false, true)) {
            answer(JSONObject().put("code", code).put("data", data ?: JSONObject.NULL))
        }
    }
}

/** A [Callback] answering {"success", "data"}, the first time only. */
internal fun IWebBridge.Reply.callback(): Callback {
    val answered = AtomicBoolean()
    return Callback { success, data ->
        if (answered.compareAndSet(false, true)) {
            answer(JSONObject().put("success", success).put("data", data ?: JSONObject.NULL))
        }
    }
}

internal fun JSONObject.toParam(): Param = Param().also { param -> keys().forEach { param[it] = opt(it) } }
