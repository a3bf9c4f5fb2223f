/*
 * Declares a generic ARouter provider that maps an Event to a nullable, untyped result.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.utils.Event

interface CouponSelectService<T> : IProvider {
    fun selectCoupon(event: Event): Any?
}
