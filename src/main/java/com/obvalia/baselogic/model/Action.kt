package com.obvalia.baselogic.model

import android.app.Activity
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * What a link asks the app to do.
 */
object Action {
    /**
     * Opens a link from a web page: a web address in the app's web view, any other the route its
     * path names.
     */
    @JvmStatic
    fun handleUriFromWeb(activity: Activity, uri: Uri) {
        if (uri.scheme == "http" || uri.scheme == "https") {
            RouterConstants.navigateTo(activity, uri.toString())
        } else {
            ARouter.getInstance().build(uri).navigation(activity)
        }
    }
}
