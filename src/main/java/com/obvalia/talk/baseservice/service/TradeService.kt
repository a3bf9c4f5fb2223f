/*
 * Declares an ARouter provider whose one method takes trade ids, price and delivery, plus an
 * orderSubmitted callback.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * note: 交易通道
 */

interface TradeService : IProvider {

    fun submitTrade(metaId: Long, trade: Long, transId: Int, payId: Int, price: Long, delivery: Long, orderSubmitted: () -> Unit)

}
