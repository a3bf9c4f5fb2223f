/*
 * Exercises the route that decides whether a link opens in the browser and that validates URLs;
 * its method param picks openInBrowser or validateUrl. Whether a link opens in the browser depends
 * on the channel, the domain list and the screen width, and server settings replace the default
 * channel and domain lists. validateUrl adds or replaces configID on landing pages when the gray
 * switch is on, maps privacy paths to fixed pages, and fails otherwise.
 */
package com.rendavel.training.config

import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.training.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class WebClientTransferTest : AppTest() {
    private val landing = "https://m.weldalor.com/kid/weldalor-k12-landing/landing"

    /**
     * Navigates with no activity; tests read success and the data bundle of the RouteResult.
     */
    private fun route(method: String, url: String): RouteResult =
        RouterConstants.navigate(null, "/app/web/open/in/browser", Param().apply {
            put("method", method)
            put("url", url)
        })

    private fun openInBrowser(url: String) = route("openInBrowser", url).success

    /**
     * Null when the route returns no data or no url in it.
     */
    private fun validated(url: String) = route("validateUrl", url).data?.getString("url")

    @Test
    fun openInBrowserChecksChannelAndDomains() {
        setting("channel", "bubugao")
        // On this channel an outside host opens in the browser and the app's own domain does not;
        // on the official channel nothing does.
        assertTrue(openInBrowser("https://other.example/page"))
        assertFalse(openInBrowser("https://m.weldalor.com/page"))
        setting("channel", "official")
        assertFalse(openInBrowser("https://other.example/page"))
    }

    @Test
    fun onlineListsReplaceTheDefaults() {
        setting("channel", "official")
        // The online channel list names official, so its links are checked; the online domain list
        // replaces the default, so the app's own domain now opens in the browser and a listed
        // domain does not.
        serverSettings("""{"app_support_url_check_channel": "x,official", "app_support_url_domain": "a.example/,b.example/"}""")
        assertTrue(openInBrowser("https://m.weldalor.com/page"))
        assertFalse(openInBrowser("https://b.example/page"))
        serverSettings("""{"app_support_url_check_channel": "x,official", "app_support_url_domain": ""}""")
        assertFalse(openInBrowser("https://other.example/page"))
        // With an empty channel list, official is no longer checked, and nothing opens in the
        // browser.
        serverSettings("""{"app_support_url_check_channel": ""}""")
        assertFalse(openInBrowser("https://other.example/page"))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun padsAreAlwaysChecked() {
        // On an sw600dp screen the check applies even with an empty channel list.
        setting("channel", "official")
        serverSettings("""{"app_support_url_check_channel": ""}""")
        assertTrue(openInBrowser("https://other.example/page"))
    }

    @Test
    fun validateUrlRewritesLandingPagesWhenTheSwitchIsOn() {
        // Until the gray switch is on, landing pages are not rewritten and no url comes back.
        assertNull(validated(landing))
        serverSettings(gray = """{"replaceConfigId_official_1": true}""")
        // configID is added as the only parameter, appended after existing ones, or replaced in
        // place with the other parameters kept after it; a path other than the landing page gives
        // null.
        assertEquals("$landing?configID=K12_WEB_LANDING_CONFIG_CHECK", validated(landing))
        assertEquals("$landing?a=1&configID=K12_WEB_LANDING_CONFIG_CHECK", validated("$landing?a=1"))
        assertEquals("$landing?configID=K12_WEB_LANDING_CONFIG_CHECK&a=1", validated("$landing?configID=old&a=1"))
        assertNull(validated("https://m.weldalor.com/kid/other?configID=old"))
    }

    @Test
    fun validateUrlGivesThePrivacyPagesElseFails() {
        // A privacy or child privacy path on any host maps to a fixed page; a path already in the
        // child privacy page's form fails, and so does an unknown method.
        assertEquals("https://www.weldalor.com/main/info/policy/privacy-kid?name=wh&src=34",
            validated("https://x.example/main/info/policy/privacy?v=2"))
        assertEquals("https://www.weldalor.com/main/info/policy/wh/childprivacy",
            validated("https://x.example/main/info/policy/childprivacy"))
        assertFalse(route("validateUrl", "https://x.example/main/info/policy/wh/childprivacy").success)
        assertFalse(route("other", "https://x.example/main/info/policy/privacy").success)
    }
}
