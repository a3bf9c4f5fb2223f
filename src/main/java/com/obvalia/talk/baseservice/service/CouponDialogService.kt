/*
 * Declares an ARouter provider whose one method takes coupon tags, the money sum, the used coupon
 * count and three flags, and reports through a CouponDialogCallback.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback

/**
 * note: 优惠券弹框
 */

interface CouponDialogService : IProvider {

    fun showCouponDialog(activity: Activity, couponTags: String, userMoneySum: Float, usedCouponNum: Long,
                         enableCoupon: Boolean, useClosedCoupon: Boolean, autoSelect: Boolean, callback: CouponDialogCallback)

}
