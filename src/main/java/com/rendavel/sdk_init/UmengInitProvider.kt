/*
 * Connects the Umeng analytics SDK to the router through four methods. "preInit" and "init" set up
 * UMConfigure with the appKey and channel captured by parseData. "onPause" and "onResume" forward
 * activity lifecycle events to MobclickAgent. The class does not check that "preInit" ran before
 * "init" or that a key was supplied. Every call returns a successful RouteResult.
 */
package com.rendavel.sdk_init

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.sdk_init.utls.SdkInitLog
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/sdk_init/init/umeng")
class UmengInitProvider : RendaVelProvider() {

    private var appKey: String = ""
    private var channel: String = ""

    override fun parseData(param: Param) {
        // Missing params become empty strings, never null, so the SDK calls below always receive
        // non-null arguments.
        appKey = param.getString("appKey").orEmpty()
        channel = param.getString("channel").orEmpty()
    }

    override fun startService(activity: Activity?): RouteResult {
        when (method) {
            "preInit" -> {
                SdkInitLog.log("UmengInitProvider preInit")
                UMConfigure.setLogEnabled(false)
                // Falls back to the BaseApp application when no activity is given.
                UMConfigure.preInit(activity?.application ?: BaseApp.application(), appKey, channel)
            }
            "init" -> {
                SdkInitLog.log("UmengInitProvider init")
                // The device type is phone, and the last argument, the push secret, is empty.
                UMConfigure.init(
                    activity?.application ?: BaseApp.application(),
                    appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, ""
                )
                // Umeng's own capture of uncaught exceptions is turned off.
                MobclickAgent.setCatchUncaughtExceptions(false)
                MobclickAgent.setScenarioType(
                    activity?.application ?: BaseApp.application(),
                    MobclickAgent.EScenarioType.E_UM_NORMAL
                )
            }
            "onPause" -> {
                SdkInitLog.log("UmengInitProvider onPause")
                // The activity may be null here. It is passed straight through, without the
                // application fallback used above.
                MobclickAgent.onPause(activity)
            }
            "onResume" -> {
                SdkInitLog.log("UmengInitProvider onResume")
                MobclickAgent.onResume(activity)
            }
        }
        return RouteResult(true)
    }
}
