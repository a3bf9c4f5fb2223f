/*
 * Shows EnjoySetDialog for the lessonId and roomId from the route params and passes the user's
 * answer back through the returned RouteResult. The dialog callback holds that same result object
 * and reads onResult only when the dialog reports. So a callback attached to the result after
 * startService returns is still the one invoked.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import cn.obvalia.junior.afterclass.dialog.EnjoySetDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import org.json.JSONObject

@Route(path = "/junior_afterclass/service/show_enjoy_sets")
class ShowEnjoySetsServiceImpl : RendaVelProvider() {

    /**
     * Both ids default to 0 when absent from the params.
     */
    private var lessonId: Long = 0L
    private var roomId: Long = 0L

    override fun parseData(param: Param) {
        lessonId = param.getLong("lessonId", 0L)
        roomId = param.getLong("roomId", 0L)
    }

    override fun startService(activity: Activity?): RouteResult {
        val result = RouteResult(true, canIgnoreDuplicatedRequest = true)
        EnjoySetDialog.show(activity, lessonId, roomId) { confirm, rating, coursewareRating, reason ->
            invokeCallback(result, confirm, rating, coursewareRating, reason)
        }
        return result
    }

    private fun invokeCallback(
        result: RouteResult,
        confirm: Boolean,
        rating: Int,
        coursewareRating: Int,
        reason: String
    ) {
        // The JSON keys differ from the parameter names: rating becomes "teacherRating" and
        // coursewareRating becomes "courseWareRating".
        val jsonObject = JSONObject().apply {
            put("confirm", confirm)
            put("teacherRating", rating)
            put("courseWareRating", coursewareRating)
            put("reason", reason)
        }
        // confirm goes out both as the first argument and inside the JSON; if no onResult is set,
        // the answer is dropped.
        result.onResult?.invoke(confirm, jsonObject)
    }
}
