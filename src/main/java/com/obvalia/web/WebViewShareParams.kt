package com.obvalia.web

import org.json.JSONObject

/**
 * What a page asks to share: its title, description, link and picture.
 */
data class WebViewShareParams(
    val title: String = "",
    val description: String = "",
    val url: String = "",
    val imageUrl: String = "",
) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = WebViewShareParams(
            json.optString("title"),
            json.optString("description"),
            json.optString("url"),
            json.optString("imageUrl"),
        )
    }
}
