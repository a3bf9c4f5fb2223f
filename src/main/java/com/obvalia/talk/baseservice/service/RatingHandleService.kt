/*
 * Declares an ARouter provider whose one method takes a JSON banner, a role flag, a nullable
 * course type and a score.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.course.CourseType
import org.json.JSONObject

interface RatingHandleService : IProvider {
    fun handleRating(banner: JSONObject, isTeacher: Boolean, roomId: Long, courseType: CourseType?, source: String, courseId: Long, score: Int)
}
