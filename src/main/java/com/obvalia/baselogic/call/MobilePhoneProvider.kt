/*
 * Opens the dialer with the number from the route parameter "number". parseData stores it, "" when
 * absent, and must run before startService. With no activity or an empty number, the route fails
 * and nothing starts.
 */
package com.obvalia.baselogic.call

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

/**
 * Offers to call the phone number in the parameter "number": the dialer opens with it.
 */
@Route(path = "/base/call/mobilephone")
class MobilePhoneProvider : RendaVelProvider() {
    private var number = ""

    override fun parseData(param: Param) {
        number = param.getString("number", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        if (activity == null || number.isEmpty()) {
            return RouteResult(false)
        }
        // ACTION_DIAL only fills in the number; the user still places the call.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        return RouteResult(true)
    }
}
