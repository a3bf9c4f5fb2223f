package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

interface OpenActivityService : IProvider {


    /**
     * The second argument is a whole Intent, not a single extra.
     */
    fun openActivity(activity: Activity, longExtra: Intent)
}
