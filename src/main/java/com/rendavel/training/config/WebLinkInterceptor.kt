/*
 * Intercepts router navigation to the two webview paths. A url that UrlDomainChecker flags is
 * opened in an external browser, and the navigation is stopped. Any other url may have its
 * configID rewritten in the postcard before navigation continues. Navigation to every other path
 * passes through untouched.
 */
package com.rendavel.training.config

import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.utils.AndroidPlatformUtil

@Interceptor(name = "/talk_junior/web/interceptor", priority = 10)
class WebLinkInterceptor : IInterceptor {

    companion object {
    }

    override fun init(context: Context) {
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        val path = postcard?.path
        if (path == "/webview/web/webview/land" || path == "/webview/web/webview") {
            // A missing url becomes "", which shouldOpenExternally judges like any url without a
            // host.
            val url = postcard?.extras?.getString("url") ?: ""
            if (UrlDomainChecker.shouldOpenExternally(url)) {
                // With no current activity, no browser opens, and control falls through to
                // onContinue, so the webview loads the url instead.
                RendaVelBaseActivity.currentActivity()?.also {
                    AndroidPlatformUtil.openBrowser(it, url)
                    // Returning right after the interrupt keeps onContinue below from also being
                    // called.
                    callback?.onInterrupt(null)
                    return
                }
            } else {
                // Only a non-empty rewrite replaces the url extra, and otherwise the postcard is
                // left as it is.
                UrlDomainChecker.appendConfigId(url).let {
                    if (!TextUtils.isEmpty(it)) {
                        postcard?.extras?.remove("url")
                        postcard?.withString("url", it)
                    }
                }
            }
        }
        // Every case not interrupted above reaches this call, which lets navigation go on with the
        // possibly updated postcard.
        callback?.onContinue(postcard)
    }
}
