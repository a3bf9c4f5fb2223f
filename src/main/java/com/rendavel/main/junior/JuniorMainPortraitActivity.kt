package com.rendavel.main.junior

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.rendavel.training.R

/**
 * The main screen.
 */
@Route(path = "/main/junior/activity/portrait")
class JuniorMainPortraitActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }
}
