/*
 * Declares an ARouter provider whose one method takes a lesson id and a dismiss callback.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface ClassRoomStarDialogService : IProvider {
    fun showClassRoomStarDialog(activity: Activity, lessonId: Int, onDismiss: () -> Unit)
}
