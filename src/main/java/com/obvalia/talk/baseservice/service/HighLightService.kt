/*
 * Declares an ARouter provider whose one method takes an activity, source ids, a duration and a
 * lesson id.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface HighLightService : IProvider {
    fun showHighLight(activity: Activity, fromType: Long, fromId: Long, duration: Long, lessonId: Long)
}
