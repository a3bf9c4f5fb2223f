/*
 * Drives setup of the X5 web engine SDK (QbSdk) through two router methods. "preInit" starts the
 * SDK's pre-initialisation. "initX5Environment" applies class-loader settings, registers a
 * download/install listener and a log client, and then initialises the X5 environment. Both
 * methods use the application from BaseApp and ignore the passed activity. parseData reads no
 * parameters, and every call, including an unknown method, returns a successful RouteResult.
 */
package com.rendavel.sdk_init

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.sdk_init.utls.SdkInitLog
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/sdk_init/init/tbs")
class TbsInitProvider : RendaVelProvider() {

    companion object {
    }

    override fun parseData(param: Param) {
    }

    override fun startService(activity: Activity?): RouteResult {
        when (method) {
            "preInit" -> {
                SdkInitLog.log("TbsInitProvider preInit")
                // Both callbacks are empty, so nothing here reacts when core or view
                // initialisation finishes.
                QbSdk.preInit(BaseApp.application(), object : QbSdk.PreInitCallback {
                    override fun onCoreInitFinished() {
                    }

                    override fun onViewInitFinished(isX5Core: Boolean) {
                    }
                })
            }
            "initX5Environment" -> {
                SdkInitLog.log("TbsInitProvider initX5Environment")
                // The settings map is passed to initTbsSettings before initX5Environment runs
                // below, so the loader options are set before the environment starts.
                val map: MutableMap<String, Any> = HashMap()
                map["use_speedy_classloader"] = true
                map["use_dexloader_service"] = true
                QbSdk.initTbsSettings(map)
                // Download-finish, install-finish and progress events are received but ignored.
                QbSdk.setTbsListener(object : TbsListener {
                    override fun onDownloadFinish(code: Int) {
                    }

                    override fun onInstallFinish(code: Int) {
                    }

                    override fun onDownloadProgress(progress: Int) {
                    }
                })
                // Log output from the SDK goes to a TBSClient built on the application context.
                QbSdk.setTbsLogClient(TBSClient(BaseApp.application()))
                // This call gets its own empty callback, separate from the one used in "preInit".
                QbSdk.initX5Environment(BaseApp.application(), object : QbSdk.PreInitCallback {
                    override fun onCoreInitFinished() {
                    }

                    override fun onViewInitFinished(isX5Core: Boolean) {
                    }
                })
            }
        }
        return RouteResult(true)
    }
}
