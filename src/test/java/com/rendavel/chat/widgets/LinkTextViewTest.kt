/*
 * Tests LinkTextView's tap handling: which links open the web view, which offer to dial, and when
 * links are refused. clickLinks builds the view inside a fresh activity, sets text with links made
 * clickable, and calls onClick on every RendaVelSpan directly. Each test then only checks the
 * activities started or the toast shown. The "junior" setting and a FunctionGray flag change what
 * a tap may open, and isAllowedUrl is checked on its own as a pure function.
 */
package com.rendavel.chat.widgets

import android.content.Intent
import android.text.Spanned
import android.view.MotionEvent
import cn.htjyb.gray.FunctionGray
import com.obvalia.talk.baseservice.span.RendaVelSpan
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.awaitStartedActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LinkTextViewTest : AppTest() {

    /**
     * beforeTap runs after the text is set and before any span is clicked, so a test can put the
     * view into some state first.
     */
    private fun clickLinks(text: String, beforeTap: (LinkTextView) -> Unit = {}): LinkTextView {
        val view = LinkTextView(Robolectric.buildActivity(JuniorMainPortraitActivity::class.java).setup().get(), null)
        view.setClickableText(text, true)
        beforeTap(view)
        (view.text as Spanned).let { it.getSpans(0, it.length, RendaVelSpan::class.java) }.forEach { it.onClick(view) }
        return view
    }

    @Test
    fun linksOpenInTheWebViewAndNumbersOfferToDial() {
        setting("junior", "true")
        // The text yields two spans, a link and a phone number. Two activities are started, and
        // they are matched by action rather than by order.
        clickLinks("read https://m.site01.example/lesson then call 13800138000")
        val started = listOf(awaitStartedActivity()!!, awaitStartedActivity()!!)
        assertEquals("https://m.site01.example/lesson", started.first { it.action != Intent.ACTION_DIAL }.getStringExtra("url"))
        assertEquals("tel:13800138000", started.first { it.action == Intent.ACTION_DIAL }.dataString)
    }

    @Test
    fun aLongPressOnPlainTextLeavesTheNextLinkTapWorking() {
        clickLinks("read https://m.site01.example/lesson") {
            (it.context as JuniorMainPortraitActivity).setContentView(it)
            it.performLongClick()
            // A touch-down after the long press. The span click that follows must still open the
            // link.
            it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        }
        assertEquals("https://m.site01.example/lesson", awaitStartedActivity()!!.getStringExtra("url"))
    }

    @Test
    fun theJuniorAppOpensOnlyAllowedDomainsUnlessLinksAreOff() {
        setting("junior", "true")
        clickLinks("see https://other.example/page")
        // In the junior app a host outside the allowed list only shows a toast. No activity starts
        // within 500 ms.
        assertEquals("This link can't be opened here", ShadowToast.getTextOfLatestToast())
        assertNull(awaitStartedActivity(500))
        setting("junior", "false")
        // Outside the junior app, this FunctionGray flag blocks the link. Updating with an empty
        // object clears it, and the same link then opens.
        FunctionGray.update(JSONObject().put("10001_disable_link_url", true))
        clickLinks("see https://other.example/page")
        assertNull(awaitStartedActivity(500))
        FunctionGray.update(JSONObject())
        clickLinks("see https://other.example/page")
        assertEquals("https://other.example/page", awaitStartedActivity()!!.getStringExtra("url"))
    }

    @Test
    fun theDomainRuleAcceptsListedHostsOnly() {
        // With a null list only built-in hosts pass. A missing scheme, upper case, a trailing dot,
        // a port and a path are all accepted.
        assertTrue(LinkTextView.isAllowedUrl("site02.example/", null))
        assertTrue(LinkTextView.isAllowedUrl("HTTP://WWW.Site03.Example.:8080/x", null))
        // The second argument is a comma-separated host list; its scheme, port and path are
        // ignored, and subdomains of a listed host pass.
        assertTrue(LinkTextView.isAllowedUrl("https://a.school.test/x", "https://school.test:443/path, other.test"))
        // Rejected in turn: a host that only ends with an allowed name, user info before the host,
        // a non-HTTP scheme, localhost even when listed, and a blank URL.
        assertFalse(LinkTextView.isAllowedUrl("https://xsite01.example", null))
        assertFalse(LinkTextView.isAllowedUrl("https://user@site01.example", null))
        assertFalse(LinkTextView.isAllowedUrl("ftp://site01.example", null))
        assertFalse(LinkTextView.isAllowedUrl("https://localhost", "localhost"))
        assertFalse(LinkTextView.isAllowedUrl("  ", "site01.example"))
    }
}
