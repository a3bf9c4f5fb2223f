package cn.obvalia.junior.afterclass.order.model

import com.obvalia.account.image.MemberInfo
import org.json.JSONObject

/**
 * A lesson the student booked: the order, its course and lesson, the teacher, and the teacher's
 * reply to the student's rating.
 */
class JuniorOrder(json: JSONObject) {
    val orderId = json.optLong("orderId")
    val courseId = json.optLong("courseId")
    val lessonId = json.optLong("lessonId")
    val teacher: MemberInfo? = json.optJSONObject("teacher")?.let { MemberInfo().parse(it) }
    val teacherReply: String? = json.optString("teacherReply")
}
