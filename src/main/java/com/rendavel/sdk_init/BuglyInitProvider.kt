/*
 * Sets up crash reporting with Bugly through the router. A caller routes here with method "init"
 * to configure and start reporting, and with "setUid" to tag reports with the user id that
 * parseData stored in the uid field. Every method name, whether known or not, gets a successful
 * RouteResult.
 */
package com.rendavel.sdk_init

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.sdk_init.bugly.BuglyAppIdManager
import com.rendavel.sdk_init.utls.SdkInitLog
import com.tencent.bugly.crashreport.CrashReport
import com.obvalia.baselogic.arse.PackageHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.utils.Util

@Route(path = "/sdk_init/init/bugly")
class BuglyInitProvider : RendaVelProvider() {

    private var uid = 0L

    private fun initBugly(activity: Activity?) {
        activity?.apply {
            // When an activity is passed but has no application, setup is skipped. A null activity
            // still goes on to initialise.
            if (application == null) {
                return
            }
        }

        // The context comes from BaseApp, not the activity, so the activity matters only for the
        // check above.
        val context = BaseApp.application()
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = PackageHelper.instance().channel()
        strategy.appVersion = Util.getVersionName(context)
        strategy.appPackageName = context.packageName

        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
        })
        // The app id is picked by BuglyAppIdManager from the app variant, and false turns off
        // Bugly's debug mode.
        CrashReport.initCrashReport(context, BuglyAppIdManager.getAppId(), false, strategy)
    }

    override fun parseData(param: Param) {
        uid = param.getLong("uid")
    }

    override fun startService(activity: Activity?): RouteResult {
        when (method) {
            "init" -> {
                initBugly(activity)
                SdkInitLog.log("BuglyInitProvider initBugly")
            }
            "setUid" -> {
                // A zero or negative uid, including the field's initial 0, leaves the Bugly user
                // id unchanged and logs nothing.
                if (uid > 0) {
                    CrashReport.setUserId(uid.toString())
                    SdkInitLog.log("BuglyInitProvider setUid: $uid")
                }
            }
        }
        return RouteResult(true)
    }
}
