package com.rendavel.home.junior.model

import org.json.JSONObject

/**
 * The trial lesson card shown to students who are not SS-level.
 */
class TrialCardData(val title: String, val cover: String?) {
    companion object {
        val default = TrialCardData("", null)

        fun parse(json: JSONObject) = TrialCardData(json.optString("title"), json.optString("cover"))
    }
}
