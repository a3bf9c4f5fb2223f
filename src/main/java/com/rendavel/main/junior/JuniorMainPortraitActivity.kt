package com.rendavel.main.junior

import android.os.Bundle
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.rendavel.chat.message.message.MessageComposeFragment
import com.rendavel.main.helper.MainInit
import com.rendavel.training.R

/**
 * The main screen: it hosts the app's tabs.
 */
@Route(path = "/main/junior/activity/portrait")
class JuniorMainPortraitActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.main_tab_content })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_tab_content, MessageComposeFragment()).commitNow()
        }
        MainInit.init(this)
        MainInit.dispatchOpenActivityIntent(this, intent)
    }

    override fun onDestroy() {
        MainInit.shutdownLogging()
        super.onDestroy()
    }
}
