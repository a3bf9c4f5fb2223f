package com.obvalia.web

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.rendavel.web.IWebBridge
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The bridge between a [WebView]'s page and the app. The page calls
 * `rendavelNative.call(method, jsonText, callbackId)`; the handler of that method runs on the main
 * thread and its answer reaches the page as `window.rendavelBridge.onAnswer(callbackId, json)`
 * (nothing when the call gave no callback id). Events reach the page as
 * `window.rendavelBridge.onEvent(name, json)`.
 */
class WebBridge(private val webView: WebView) : IWebBridge {
    private val handlers = ConcurrentHashMap<String, IWebBridge.Handler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var released = false

    override fun register(method: String, handler: IWebBridge.Handler) {
        handlers[method] = handler
    }

    override fun unregister(method: String) {
        handlers.remove(method)
    }

    override fun notify(name: String, data: JSONObject) {
        evaluate("window.rendavelBridge.onEvent(${JSONObject.quote(name)}, $data)")
    }

    /** The page's call; a broken JSON text counts as empty data, a handler's failure is logged. */
    @JavascriptInterface
    fun call(method: String?, data: String?, callbackId: String?) {
        val json = try {
            JSONObject(data ?: "{}")
        } catch (e: JSONException) {
            JSONObject()
        }
        val reply = IWebBridge.Reply { answer ->
            if (!callbackId.isNullOrEmpty()) {
                evaluate("window.rendavelBridge.onAnswer(${JSONObject.quote(callbackId)}, $answer)")
            }
        }
        mainHandler.post {
            try {
                call(method ?: "", json, reply)
            } catch (e: RuntimeException) {
                Log.w(TAG, "page call $method failed", e)
            }
        }
    }

    /** Hands a call to the handler of [method]; false when there is none. */
    fun call(method: String, data: JSONObject, reply: IWebBridge.Reply): Boolean {
        val handler = handlers[method] ?: return false
        handler.onCall(data, reply)
        return true
    }

    /** Drops every handler; nothing reaches the page any more. */
    fun release() {
        released = true
        handlers.clear()
    }

    private fun evaluate(script: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { evaluate(script) }
        } else if (!released) {
            webView.evaluateJavascript(script, null)
        }
    }

    private companion object {
        const val TAG = "WebBridge"
    }
}
