/*
 * Declares an ARouter provider whose result reaches the caller through a Boolean listener.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface CouponGainService : IProvider {

    fun gainCoupon(activity: Activity, listener: (success: Boolean) -> Unit)
}
