/*
 * Posts the code as lan with the text to /base/translate; if the activity has a lifecycle, its
 * destruction stops the listener being told.
 */
package com.obvalia.talk.baseservice.language

import android.app.Activity
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * Translates texts on the server; the translation comes as `rs`.
 */
object LanguageOperation {
    @JvmStatic
    fun translate(activity: Activity?, language: Language, text: String, listener: HttpTask.Listener) {
        // A null activity sets no owner.
        HttpTaskBuilder("/base/translate").setParams(JSONObject().put("lan", language.getCode()).put("text", text))
            .setListener(listener).setOwner(activity?.let { HttpTaskBuilder.ownerOf(it) }).execute()
    }
}
