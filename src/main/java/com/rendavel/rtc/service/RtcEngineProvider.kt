package com.rendavel.rtc.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.rendavel.rtc.rtc.RTCEngine

/**
 * Makes the engines of one kind ([engineType]); found by its route.
 */
interface RtcEngineProvider : IProvider {
    fun engineType(): Int

    fun createEngine(context: Context): RTCEngine

    override fun init(context: Context?) {}
}
