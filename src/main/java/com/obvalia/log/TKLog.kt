package com.obvalia.log

import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's event log: events are kept until [flush] sends them to the server.
 */
object TKLog {
    private val events = JSONArray()

    @JvmStatic
    @Synchronized
    fun report(event: String, param: Param) {
        events.put(JSONObject().put("event", event).put("param", param.toJSONObject()))
    }

    /** Keeps the event; as [report]. */
    @JvmStatic
    fun event(event: String, param: Param) = report(event, param)

    /** Keeps a log line of [tag] as an event named after it. */
    @JvmStatic
    fun info(tag: String?, msg: String?) = report(tag ?: "", Param().apply { put("level", "info"); put("msg", msg) })

    /** Keeps an error of [tag] as an event named after it, with its [detail]. */
    @JvmStatic
    fun error(tag: String?, msg: String?, detail: String?) =
        report(tag ?: "", Param().apply { put("level", "error"); put("msg", msg); put("detail", detail) })

    @JvmStatic
    @Synchronized
    fun flush() {
        if (events.length() == 0) {
            return
        }
        HttpTaskBuilder("/log/report").setParams(JSONObject().put("events", JSONArray(events.toString()))).build()
        while (events.length() > 0) {
            events.remove(0)
        }
    }
}
