/*
 * Declares an ARouter provider with three argument-free coupon message methods.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

interface CouponMessageService : IProvider {

    fun markCouponRead()

    fun showCouponNotice()

    fun refreshCouponMessage()
}
