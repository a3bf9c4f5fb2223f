/*
 * Declares an ARouter provider for binding a teacher to a member, with a variant that reports
 * success and error details to a callback.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.MemberInfo

interface AppointmentTeacherBindService : IProvider {
    fun bindTeacher(teacherId: Long, memberInfo: MemberInfo, bindCode: String)
    fun bindTeacherForResult(activity: Any, onSuccess: (success: Boolean, errorCode: Int, errorMessage: String) -> Unit)
    fun checkAppointmentBind(activity: Any)
}
