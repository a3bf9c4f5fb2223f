/*
 * Shows chat text with clickable phone numbers, links or HTML links, and sends each tap either to
 * a phone-call route or to an in-app webview route. Spans built by SpanUtils report taps through
 * SpanClickListener. In the junior app, HTML links are rebuilt as ClickableSpans that call the
 * same openUrl. A long press sets a shared flag so the click that follows it is dropped; that
 * click, or the next ACTION_DOWN, clears it. openUrl opens a link only after a per-user gray
 * switch and, in the junior app, a domain check against a fixed set plus a comma-separated
 * online-config list.
 */
package com.rendavel.chat.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.htjyb.gray.FunctionGray
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.RendaVelSpan
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Util
import java.net.IDN
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException

@SuppressLint("AppCompatCustomView")
class LinkTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : TextView(context, attrs, defStyleAttr, defStyleRes) {
    // Set by a long click so the click that follows it does not open the link
    private var longClickPending = false

    init {
        // LinkMovementMethod is what passes taps on the spans to their click handlers; without it
        // the spans would not react.
        this.movementMethod = LinkMovementMethod.getInstance()
    }

    private inner class SpanClickListener : RendaVelSpan.RendaVelSpanClickListener {
        override fun onSpanClick(view: View?, type: SpanUtils.SpanContentType?, content: String?) {
            // After a long press this skips the action and falls through to clear the flag, so the
            // tap is used up once.
            if (!this@LinkTextView.longClickPending) {
                if (type == SpanUtils.SpanContentType.PHONE) {
                    val params = Param()
                    params.put("number", content)
                    // The view's context is cast to Activity, so the view must be created with an
                    // Activity context or this cast throws ClassCastException.
                    RouterConstants.navigate(
                        context as Activity,
                        "/base/call/mobilephone",
                        params
                    )
                    // Reports the tapped number together with the whole text of the view.
                    UMAnalyticsHelper.reportEvent(
                        this@LinkTextView.context, false, 2, Util.toMap(
                            "Phone", content.toString(), "content",
                            this@LinkTextView.text.toString(), "third_party_analytics_name", "Appointment会话_点击消息中电话号码"
                        ), "4.2_A3550293_page.2_Default_area.2_A3370174_ele"
                    )
                } else {
                    // Every type other than PHONE, null included, is handled as a URL.
                    this@LinkTextView.openUrl(content)
                }
                return
            }
            this@LinkTextView.longClickPending = false
        }
    }

    /**
     * Read on each access, so a config change applies to the next tap; a missing config or key
     * counts as enabled.
     */
    private val isUrlDomainCheckEnabled: Boolean
        get() {
            val onlineConfig = OnlineConfig.getInstance().getConfig()
            return onlineConfig?.optBoolean("junior_chat_check_url_domain", true) ?: true
        }

    /**
     * Extra allowed domains as a comma-separated string; empty when the config or key is missing,
     * which leaves only the built-in set.
     */
    private val dynamicAllowedDomains: String
        get() {
            val onlineConfig = OnlineConfig.getInstance().getConfig()
            return onlineConfig?.optString("app_support_url_domain", "") ?: ""
        }

    private fun openUrl(url: String?) {
        if (url.isNullOrBlank()) {
            return
        }
        // The gray key is the user id followed by "_disable_link_url"; when that switch is on, the
        // tap is silently ignored with no toast.
        if (FunctionGray.isOpen(AccountImpl.getInstance().getUserId().toString() + "_disable_link_url", false)) {
            return
        }
        // The domain check runs only in the junior app with the config switch on; otherwise any
        // non-blank URL opens.
        if (BaseApp.isJuniorApp() && this.isUrlDomainCheckEnabled
            && !isAllowedUrl(url, this.dynamicAllowedDomains)
        ) {
            RendavelToastUtils.showToast(R.string.link_not_allowed)
            return
        }
        ARouter.getInstance().build("/webview/web/webview")
            .withString("url", url).navigation()
    }

    /**
     * matchPhone chooses phone-and-link spans over link-only spans; each call builds a new
     * listener bound to this view.
     */
    fun setClickableText(text: String, matchPhone: Boolean) {
        if (matchPhone) {
            this.text = SpanUtils.buildPhoneLinkSpan(
                getContext(),
                text,
                SpanClickListener()
            )
        } else {
            this.text = SpanUtils.buildLinkSpan(
                getContext(),
                text,
                SpanClickListener()
            )
        }
    }

    override fun performLongClick(): Boolean {
        // Set before super, so the span click that can arrive after the long press already sees
        // it.
        this.longClickPending = true
        return super.performLongClick()
    }

    /** A new touch clears a long press that ended on plain text, where no click cleared it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            this.longClickPending = false
        }
        return super.onTouchEvent(event)
    }

    /**
     * Outside the junior app the parsed HTML keeps its default URLSpans. In the junior app each
     * URLSpan is swapped for a ClickableSpan with the same range and flags, so its taps go through
     * openUrl and the domain check.
     */
    fun setHtmlText(htmlText: String) {
        val spanned = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
        if (!BaseApp.isJuniorApp()) {
            setText(spanned)
            return
        }

        val ssb = SpannableStringBuilder(spanned)
        // getSpans returns an array, so removing and adding spans inside the loop does not change
        // what is iterated.
        val spans = ssb.getSpans(0, ssb.length, URLSpan::class.java)
        for (span in spans) {
            val start = ssb.getSpanStart(span)
            val end = ssb.getSpanEnd(span)
            val flags = ssb.getSpanFlags(span)
            // The URL is captured per span, before the span is removed.
            val url = span.url
            ssb.removeSpan(span)
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (!this@LinkTextView.longClickPending) {
                        this@LinkTextView.openUrl(url)
                    } else {
                        this@LinkTextView.longClickPending = false
                    }
                }
            }, start, end, flags)
        }

        this.text = ssb
    }

    companion object {
        // 允许的域名白名单
        private val ALLOWED_DOMAINS = setOf(
            "site01.example",
            "site02.example",
            "site03.example",
            "site04.example",
            "site05.example",
            "site06.example",
            "site07.example",
            "site08.example",
            "site09.example",
            "site10.example",
            "site11.example",
            "site12.example",
            "site13.example",
            "site14.example",
            "site15.example",
            "site16.example",
            "site17.example",
            "site18.example",
            "site19.example",
            "site20.example",
            "site21.example",
            "site22.example",
            "site23.example",
            "site24.example",
            "site25.example",
            "site26.example",
            "site27.example",
            "site28.example",
            "site29.example",
            "site30.example",
            "site31.example",
            "site32.example",
            "site33.example",
            "site34.example",
            "site35.example",
            "site36.example",
            "site37.example",
            "site38.example",
            "site39.example",
            "site40.example",
            "site41.example",
            "site42.example",
            "site43.example",
            "site44.example",
            "site45.example",
            "site46.example",
            "site47.example",
            "site48.example",
            "site49.example",
            "site50.example",
            "site51.example",
            "site52.example",
            "site53.example",
            "site54.example",
            "site55.example",
            "site56.example",
            "site57.example",
            "site58.example",
            "site59.example"
        )

        /**
         * 判断 URL 是否在允许范围内
         */
        fun isAllowedUrl(url: String?, allowedDomainsConfigString: String?): Boolean {
            // Null, empty or whitespace-only input is never allowed.
            val trimmedUrl = url?.trim() ?: ""
            if (trimmedUrl.isEmpty()) {
                return false
            }

            var candidate = trimmedUrl
            if (!candidate.contains("://")) {
                val withoutTrailingSlash = candidate.trimEnd('/')
                candidate = "https://$withoutTrailingSlash"
            }

            val domain = extractDomainFromUrl(candidate) ?: return false
            // The built-in set is checked first; the config list is parsed only when that check
            // fails, and it is parsed again on every such call.
            if (matchesAnyDomain(domain, ALLOWED_DOMAINS)) {
                return true
            }

            if (!allowedDomainsConfigString.isNullOrBlank()) {
                return matchesAnyDomain(domain, parseDomainList(allowedDomainsConfigString))
            }

            return false
        }

        /**
         * 安全地从 URL 中提取域名
         */
        private fun extractDomainFromUrl(url: String): String? {
            try {
                val uri = URI(url)
                val scheme = uri.scheme?.lowercase() ?: return null
                if (scheme != "http" && scheme != "https") {
                    return null
                }
                if (uri.rawUserInfo != null) {
                    return null
                }
                return normalizeDomain(uri.toURL().host)
            } catch (e: URISyntaxException) {
                return null
            } catch (e: MalformedURLException) {
                return null
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        /**
         * 检查域名是否匹配允许的域名列表
         */
        private fun matchesAnyDomain(host: String, domains: Set<String>): Boolean {
            // With an empty set nothing matches, so an all-invalid config list allows nothing.
            if (domains.isEmpty()) {
                return false
            }
            for (domain in domains) {
                // The dot keeps suffix matches on label boundaries. "a.site01.example" matches
                // "site01.example", but "xsite01.example" does not.
                if (host == domain || host.endsWith(".$domain")) {
                    return true
                }
            }
            return false
        }

        /**
         * 规范化域名
         */
        private fun normalizeDomain(host: String?): String? {
            if (host == null) return null
            // Surrounding whitespace and dots are stripped, so " Site01.Example. " becomes
            // "Site01.Example" and is then lowercased to "site01.example".
            val trimmed = host.trim().trim('.')
            if (trimmed.isEmpty()) {
                return null
            }
            val normalized: String
            try {
                // IDN.toASCII turns Unicode labels into ASCII. Under STD3 rules it throws
                // IllegalArgumentException for characters outside letters, digits and hyphen,
                // which gives null.
                normalized = IDN.toASCII(trimmed, IDN.USE_STD3_ASCII_RULES).lowercase()
            } catch (e: IllegalArgumentException) {
                return null
            }
            // Single-label names such as "localhost" are rejected, as is anything still holding a
            // space.
            if (!normalized.contains('.') || normalized.contains(' ')) {
                return null
            }
            return normalized
        }

        /**
         * 解析逗号分隔的域名列表
         */
        private fun parseDomainList(domainList: String): Set<String> {
            return domainList.split(",")
                .mapNotNull { item ->
                    var domainInput = item.trim()
                    if (domainInput.startsWith("http://", true)) {
                        domainInput = domainInput.substring(7)
                    } else if (domainInput.startsWith("https://", true)) {
                        domainInput = domainInput.substring(8)
                    }
                    val slashIndex = domainInput.indexOf('/')
                    if (slashIndex >= 0) {
                        domainInput = domainInput.substring(0, slashIndex)
                    }
                    val colonIndex = domainInput.indexOf(':')
                    if (colonIndex >= 0) {
                        domainInput = domainInput.substring(0, colonIndex)
                    }
                    normalizeDomain(domainInput)
                }
                .toSet()
        }
    }
}
