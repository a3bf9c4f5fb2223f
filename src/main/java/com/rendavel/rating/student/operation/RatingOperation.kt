package com.rendavel.rating.student.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.rendavel.rating.student.model.RatingStarLabel
import org.json.JSONArray
import org.json.JSONObject

/**
 * A lesson's rating on the server: stars there count times 100 (400 is four stars).
 */
object RatingOperation {
    /** The lesson's rating: its stars and comment, then its labels; [onError] when there is none. */
    fun getRating(
        owner: LifecycleOwner, lessonId: Long, onRating: (Int, Int, Int, String) -> Unit,
        onLabels: (ArrayList<RatingStarLabel>) -> Unit, onError: (String) -> Unit
    ) {
        request(owner, "/rating/lesson/get", JSONObject().put("lessonId", lessonId), onError) { ent ->
            onRating(ent.optInt("star1"), ent.optInt("star2"), ent.optInt("star3"), ent.optString("message"))
            val labels = ent.optJSONArray("labels") ?: JSONArray()
            onLabels((0 until labels.length()).mapTo(ArrayList()) { RatingStarLabel.parse(labels.getJSONObject(it)) })
        }
    }

    /** When the rating was given, in seconds, and the time zone it was given in. */
    fun getCommitTime(owner: LifecycleOwner, lessonId: Long, onSuccess: (Long, String) -> Unit, onError: () -> Unit) {
        request(owner, "/rating/lesson/commit/time/get", JSONObject().put("lessonId", lessonId), { onError() }) { ent ->
            onSuccess(ent.optLong("commitTime"), ent.optString("timezone"))
        }
    }

    /** Sends the rating: one to five stars a dimension, the comment, and the labels' tags. */
    fun commitRating(
        owner: LifecycleOwner, lessonId: Long, teacherId: Long, star1: Int, star2: Int, star3: Int, message: String,
        tagIds: ArrayList<Long>, onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        val params = JSONObject().put("lessonId", lessonId).put("teacherId", teacherId).put("star1", star1 * 100)
            .put("star2", star2 * 100).put("star3", star3 * 100).put("message", message).put("tagIds", JSONArray(tagIds))
        request(owner, "/rating/lesson/commit", params, onError) { onSuccess() }
    }

    /** Posts [params] to [path]; [onAnswer] gets the answer's `ent`, [onError] the message of a failure. */
    internal fun request(owner: LifecycleOwner, path: String, params: JSONObject, onError: (String) -> Unit, onAnswer: (JSONObject) -> Unit) {
        HttpTaskBuilder(path).setParams(params).setOwner(owner).setListener(HttpTask.Listener { task ->
            if (task.result.success) {
                onAnswer(task.result.data.optJSONObject("ent") ?: JSONObject())
            } else {
                onError(task.result.errMsg())
            }
        }).execute()
    }
}
