/*
 * Builds the student's next lesson from the server's JSON.
 */
package com.rendavel.home.junior.model

import org.json.JSONObject

/**
 * The student's next booked lesson.
 */
class RecentAppointment(val title: String, val startTime: Long, val route: String?) {
    companion object {
        /**
         * A missing key gives an empty title or route and a start time of 0.
         */
        fun parse(json: JSONObject) = RecentAppointment(json.optString("title"), json.optLong("stime"), json.optString("route"))
    }
}
