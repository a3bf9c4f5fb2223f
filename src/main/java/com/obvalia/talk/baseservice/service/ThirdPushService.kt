package com.obvalia.talk.baseservice.service

import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Handles what a third-party push brought the app when it opened it.
 */
interface ThirdPushService : IProvider {
    fun handleIntent(intent: Intent)
}
