package com.rendavel.web

import org.json.JSONObject

/**
 * The native side of a web page's calls: the page calls a method by name with JSON data and may
 * get an answer; the native side sends the page events by name.
 */
interface IWebBridge {
    /** Takes the page's calls of [method]; a later handler of the same method replaces it. */
    fun register(method: String, handler: Handler)

    fun unregister(method: String)

    /** Sends the page the event [name] with its data. */
    fun notify(name: String, data: JSONObject)

    fun interface Handler {
        /** A call of the page with its data; [reply] answers it. */
        fun onCall(data: JSONObject, reply: Reply)
    }

    fun interface Reply {
        fun answer(data: JSONObject)
    }
}
