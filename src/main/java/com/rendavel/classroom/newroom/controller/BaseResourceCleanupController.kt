package com.rendavel.classroom.newroom.controller

import android.view.ViewGroup
import com.obvalia.web.RendaVelWebView

/**
 * Tears down a classroom's web view.
 */
object BaseResourceCleanupController {
    /** Takes [webView] out of its parent and releases it; returns null for the field it replaces. */
    @JvmStatic
    fun releaseWebView(webView: RendaVelWebView?): RendaVelWebView? {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.release()
        }
        return null
    }
}
