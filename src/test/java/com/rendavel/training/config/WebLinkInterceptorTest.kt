/*
 * Checks the interceptor on the web view route. On a channel whose outside links go to the
 * browser, a link to another host becomes an ACTION_VIEW intent and the navigation is interrupted.
 * With the gray switch on, a landing link reaches WebViewActivity with configID added.
 */
package com.rendavel.training.config

import android.content.Intent
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.web.WebViewActivity
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class WebLinkInterceptorTest : AppTest() {
    /**
     * Volatile so that the await loop on the test thread sees a write made by the navigation
     * callback on another thread.
     */
    @Volatile private var interrupted = false

    private fun openWebView(url: String): Intent? {
        val activity = Robolectric.buildActivity(JuniorMainPortraitActivity::class.java).setup().get()
        ARouter.getInstance().build("/webview/web/webview").withString("url", url)
            .navigation(activity, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {}
                override fun onInterrupt(postcard: Postcard) {
                    interrupted = true
                }
            })
        // Returns the first intent the app started, either the browser's or the web view's.
        return awaitStartedActivity()
    }

    @Test
    fun outsideLinksOpenInTheBrowser() {
        setting("channel", "bubugao")
        // The allowed domain's text in the path or query does not make the host allowed.
        val url = "https://other.example/weldalor.com/page?from=m.weldalor.com/"
        val intent = openWebView(url)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
        // The navigation is also reported as interrupted, so the web view itself is not opened.
        await { interrupted }
    }

    @Test
    fun landingLinksAreRewrittenForTheWebView() {
        serverSettings(gray = """{"replaceConfigId_official_1": true}""")
        val url = "https://m.weldalor.com/kid/weldalor-k12-landing/landing?a=1"
        val intent = openWebView(url)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The existing query is kept and configID is appended after it.
        assertEquals("$url&configID=K12_WEB_LANDING_CONFIG_CHECK", intent.getStringExtra("url"))
    }
}
