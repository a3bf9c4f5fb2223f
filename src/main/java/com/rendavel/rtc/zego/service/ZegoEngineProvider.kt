/*
 * Registers with the router a factory that reports engine type 3 and builds a new RTCEngineZego
 * for the given context on each createEngine call.
 */
package com.rendavel.rtc.zego.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.service.RtcEngineProvider
import com.rendavel.rtc.zego.RTCEngineZego

@Route(path = "/zego/rtc/engine/provider")
class ZegoEngineProvider : RtcEngineProvider {

    override fun engineType(): Int {
        return 3
    }

    /**
     * Nothing is cached, so each call returns a separate engine instance.
     */
    override fun createEngine(context: Context): RTCEngine {
        return RTCEngineZego(context)
    }
}
