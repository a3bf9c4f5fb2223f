/*
 * Declares an ARouter provider for opening classroom chat or URLs and entering live or recorded
 * classrooms.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface ClassRoomService : IProvider {
    fun openClassRoomChat(activity: Activity, roomId: Long, memberId: Long, flag: String)
    fun openClassRoomUrl(activity: Activity, url: String)
    fun enterClassRoom(activity: Activity, roomId: Long, courseId: Long, flag: Int,
                       fifth: Long)

    /**
     * This entry method takes no Activity and passes an untyped extra object instead.
     */
    fun enterClassRoomWithExtra(lessonId: Long, roomId: Long, courseId: Long, flag: Int,
                       fifth: Long, extra: Any)


    /**
     * fifth is a Boolean here and defaults to false, while it is a Long in the other entry
     * methods.
     */
    fun enterClassRoomRecord(activity: Activity, recordClass: Long, courseId: Long, recordKey: Long,
                             roomId: Long, duration: Long, memberId: Long, fifth: Boolean = false)
}
