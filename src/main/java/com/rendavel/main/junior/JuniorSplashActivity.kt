package com.rendavel.main.junior

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.serverconfig.OnlineConfig

/**
 * The launcher: it asks the server for the app's settings, opens the app's main route and closes.
 */
class JuniorSplashActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OnlineConfig.getInstance().refresh()
        ARouter.getInstance().build(BaseApp.instance().application.route.mainRoute).navigation(this)
        finish()
    }
}
