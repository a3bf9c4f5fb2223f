/*
 * Decides from online config whether a url should leave the app for an external browser, and
 * rewrites certain landing-page urls with a fixed configID. Both WebClientTransfer and
 * WebLinkInterceptor call it. shouldOpenExternally combines a channel list read from
 * "app_support_url_check_channel" with a domain list read from "app_support_url_domain".
 * appendConfigId depends on a gray switch keyed by channel and version code, and returns an empty
 * string when it changes nothing, which callers treat as "no rewrite".
 */
package com.rendavel.training.config

import android.net.Uri
import android.text.TextUtils
import cn.htjyb.gray.FunctionGray
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.Util
import java.net.URLDecoder

internal object UrlDomainChecker {

    private fun isChannelEnabled(channel: String): Boolean {
        // Tablets bypass the channel list entirely and are always enabled.
        if (DeviceUtils.isPad()) {
            return true
        }
        // The value is a comma-separated list, and the default applies only when the key is
        // absent.
        val channels = OnlineConfig.getInstance().configJson().optString(
            "app_support_url_check_channel", "bubugao"
        )
        // A key that is present but empty disables the check for every channel.
        if (TextUtils.isEmpty(channels)) {
            return false
        }
        val array = channels.split(",")
        for (c in array) {
            // Matching is exact and case-sensitive, with no trimming. For example, "a, b" yields "
            // b", which does not match "b".
            if (channel == c) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a map of decoded query parameters that keeps the order they appear in the url.
     */
    private fun parseQuery(url: String?): Map<String, String> {
        val params = linkedMapOf<String, String>()
        if (url != null && url.contains("?")) {
            // Everything after the first '?' counts as the query, including any fragment.
            val query = url.substring(url.indexOf("?") + 1)
            query.split("&").forEach {
                // A pair that fails to decode, such as one with a bad percent escape, is dropped
                // and parsing carries on.
                try {
                    val eq = it.indexOf("=")
                    // Splits at the first '=', so "a=b=c" maps a to "b=c". A repeated key keeps
                    // its last value.
                    if (eq >= 0) {
                        params[URLDecoder.decode(it.substring(0, eq), "UTF-8")] =
                            URLDecoder.decode(it.substring(eq + 1), "UTF-8")
                    } else {
                        // A bare key such as "debug" is stored with the value "1".
                        params[URLDecoder.decode(it, "UTF-8")] = "1"
                    }
                } catch (_: Exception) {
                }
            }
        }
        return params
    }

    /**
     * True only when the channel is enabled and the url's host is none of the listed domains
     * (an entry's part before its first '/') nor below one. An empty domain list gives false.
     */
    fun shouldOpenExternally(url: String): Boolean {
        val domains = OnlineConfig.getInstance().configJson().optString(
            "app_support_url_domain", "weldalor.com/"
        )
        val channel = AppInstanceHelper.instance().packageChannel()
        // The channel is checked before the domain list, so a disabled channel gives false for
        // every url.
        if (!isChannelEnabled(channel)) {
            return false
        }
        if (TextUtils.isEmpty(domains)) {
            return false
        }
        // A url without a host uses "", which can match only an empty list entry.
        val host = Uri.parse(url).host ?: ""
        domains.split(",").map { it.substringBefore('/') }.forEach {
            // Example: "weldalor.com/" is cut to "weldalor.com", so hosts "weldalor.com" and
            // "m.weldalor.com" give false. "xweldalor.com" does not match, because the dot is
            // required.
            if (host == it || host.endsWith(".$it")) {
                return false
            }
        }
        return true
    }

    fun appendConfigId(url: String): String {
        val uri = Uri.parse(url)
        val channel = AppInstanceHelper.instance().packageChannel()
        val version = Util.getVersionCode(ContextUtil.getContext())
        // The gray key embeds the channel and the version code, so channel "abc" at version 120
        // gives "replaceConfigId_abc_120". The switch defaults to off.
        if (uri.path != null &&
            uri.path!!.startsWith("/kid/weldalor-k12-landing/landing") &&
            FunctionGray.isEnabled("replaceConfigId_${channel}_${version}", false)
        ) {
            val param = parseQuery(url)
            if (param.containsKey("configID")) {
                // Every occurrence of the exact text "configID=<value>" is replaced. For example,
                // "?configID=A1&x=2" becomes "?configID=K12_WEB_LANDING_CONFIG_CHECK&x=2".
                return url.replace(
                    "configID=${param["configID"]}",
                    "configID=K12_WEB_LANDING_CONFIG_CHECK"
                )
            } else {
                // With no configID present, the parameter is appended with '&' if the url already
                // has a query and with '?' otherwise.
                if (url.contains("?")) {
                    return "$url&configID=K12_WEB_LANDING_CONFIG_CHECK"
                }
                return "$url?configID=K12_WEB_LANDING_CONFIG_CHECK"
            }
        }
        // Returned when the path or the gray switch does not qualify, and callers read it as "no
        // rewrite".
        return ""
    }
}
