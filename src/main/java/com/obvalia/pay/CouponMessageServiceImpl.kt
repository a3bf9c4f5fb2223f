package com.obvalia.pay

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.CouponMessageService

/**
 * The pay module's coupon messages: marking them read tells the server, which answers nothing the
 * app needs. This build shows no coupon notices, so there is nothing to show or refresh.
 */
@Route(path = "/pay/service/coupon/message")
class CouponMessageServiceImpl : CouponMessageService {
    override fun init(context: Context) {
    }

    override fun markCouponRead() {
        HttpTaskBuilder("/pay/coupon/message/read").execute()
    }

    override fun showCouponNotice() {
    }

    override fun refreshCouponMessage() {
    }
}
