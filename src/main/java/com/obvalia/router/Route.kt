package com.obvalia.router

import android.app.Activity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Opens a url of the app (a route or a web page), as [RouterConstants.openRoute] does.
 */
class Route private constructor() {
    fun openUrl(activity: Activity?, url: String?, param: Param) = RouterConstants.openRoute(activity, url, param)

    companion object {
        private val instance = Route()

        @JvmStatic
        fun instance(): Route = instance
    }
}
