/*
 * Declares an ARouter provider for call handling; getCurrentCall returns a nullable, untyped
 * value.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface CallManagerService: IProvider {

    fun getCurrentCall() : Any?

    fun isCalling(room: Any): Boolean

    fun hangUp()

    fun showCallScreen(activity: Activity)
}
