package com.rendavel.app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.service.OpenActivityService

/**
 * Opens the screen an intent names: the route in its extra [ACTIVITY], with the intent's other
 * extras. An intent that names none is left alone.
 */
@Route(path = "/app_common/service/open/activity")
class OpenActivityServiceImpl : OpenActivityService {
    override fun init(context: Context) {
    }

    override fun openActivity(activity: Activity, intent: Intent) {
        val route = intent.getStringExtra(ACTIVITY)
        if (route.isNullOrEmpty()) {
            return
        }
        val extras = intent.extras!!.apply { remove(ACTIVITY) }
        ARouter.getInstance().build(route).with(extras).navigation(activity)
    }

    companion object {
        const val ACTIVITY = "open_activity"
    }
}
