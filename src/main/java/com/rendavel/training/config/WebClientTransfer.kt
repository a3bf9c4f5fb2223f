/*
 * Answers two router queries about the url stored by parseData. "openInBrowser" reports whether
 * UrlDomainChecker wants the url opened externally. "validateUrl" returns a replacement url in the
 * result's JSON data. That replacement comes from the configID rewrite first, then from swapping
 * the privacy and child-privacy policy paths for the app's own policy urls. Any other method, or a
 * url that matches none of these, yields RouteResult(false).
 */
package com.rendavel.training.config

import android.app.Activity
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import org.json.JSONObject

@Route(path = "/app/web/open/in/browser")
internal class WebClientTransfer : RendaVelProvider() {
    private var url: String = ""

    override fun parseData(param: Param) {
        url = param.getString("url", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        if (method == "openInBrowser") {
            // The boolean result carries the answer, and no data is attached.
            return RouteResult(UrlDomainChecker.shouldOpenExternally(url))
        } else if ((method == "validateUrl")) {
            // A non-empty result means the landing url was rewritten, and that rewrite takes
            // priority over the policy checks below.
            UrlDomainChecker.appendConfigId(url).let {
                if (!TextUtils.isEmpty(it)) {
                    val data = JSONObject()
                    data.put("url", it)
                    return RouteResult(true, data)
                }
            }
            // This is a substring match, so any host or query counts. For example, a url
            // containing "/main/info/policy/privacy-kid?name=wh" also maps to the user privacy
            // url.
            if (url.contains("/main/info/policy/privacy")) {
                val data = JSONObject()
                data.put("url", RendaVelAppUrlSuffix.kUserPrivacy.url())
                return RouteResult(true, data)
            }
            // "/main/info/policy/childprivacy" does not contain "/main/info/policy/privacy", so
            // the child path is not caught by the check above.
            if (url.contains("/main/info/policy/childprivacy")) {
                val data = JSONObject()
                data.put("url", RendaVelAppUrlSuffix.kChildPrivacy.url())
                return RouteResult(true, data)
            }
        }
        // Also reached by "validateUrl" when no rewrite or policy swap applied.
        return RouteResult(false)
    }

    companion object {
    }
}
