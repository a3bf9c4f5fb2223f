/*
 * Receives class lesson info delivered as one JSON object.
 */
package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

interface InitClassLessonInfoCallback {
    fun onClassLessonInfo(data: JSONObject)
}
