/*
 * Declares an ARouter provider whose one method takes an activity and the Intent to open.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

interface OpenActivityService : IProvider {


    fun openActivity(activity: Activity, intent: Intent)
}
