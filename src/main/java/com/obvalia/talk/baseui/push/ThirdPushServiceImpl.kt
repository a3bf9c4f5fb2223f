package com.obvalia.talk.baseui.push

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.ThirdPushService
import org.json.JSONObject

/**
 * Opens what a push names: its payload, the intent's extra [PAYLOAD], is JSON whose `route` is a
 * route of the app or a web address. An intent without a payload is left alone.
 */
@Route(path = "/baseui/third/push/service")
class ThirdPushServiceImpl : ThirdPushService {
    override fun init(context: Context) {
    }

    override fun handleIntent(intent: Intent) {
        val payload = intent.getStringExtra(PAYLOAD) ?: return
        val route = runCatching { JSONObject(payload).optString("route") }.getOrDefault("")
        RouterConstants.navigateTo(RendaVelBaseActivity.currentActivity(), route)
    }

    companion object {
        const val PAYLOAD = "push_payload"
    }
}
