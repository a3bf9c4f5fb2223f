package com.obvalia.baselogic.utils.manage

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * Asks the server whether the signed-in student is an SS-level student.
 */
object SSLevelStudentChecker {
    /** [callback] hears the answer on the main thread; false when the server can't tell. */
    fun checkSSLevel(callback: (Boolean) -> Unit) {
        HttpTaskBuilder("/kidapi/student/level/get").setListener(HttpTask.Listener { task ->
            callback(task.result.success && task.result.data.optJSONObject("ent")?.optBoolean("ss_level") == true)
        }).execute()
    }
}
