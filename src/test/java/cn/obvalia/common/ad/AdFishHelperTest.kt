/*
 * Checks the ad helper singleton against the test backend: fetching ads by position, one request
 * at a time or as a map keyed by position id, filling tracker requests for impressions and clicks,
 * getting empty results when the server cannot be reached, and choosing the carrier name. Every
 * test reads the helper through a getter. The carrier test clears the static instance before each
 * read, so the name is worked out again under the changed phone, privacy and permission state.
 */
package cn.obvalia.common.ad

import android.Manifest
import android.telephony.TelephonyManager
import cn.obvalia.common.ad.model.AdDataInfo
import cn.obvalia.common.ad.model.AdRequest
import cn.obvalia.common.ad.model.AdTrack
import com.obvalia.utils.storage.AppKeyValueStore
import com.rendavel.training.AppTest
import com.rendavel.training.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class AdFishHelperTest : AppTest() {
    /**
     * A getter, not a stored value, so a test that clears the singleton gets the new instance on
     * its next read.
     */
    private val helper get() = AdFishHelper.getInstance()

    @Test
    fun adsComeBackByPositionAndTheirTrackersAreFilled() {
        backend.putAd(2025059, JSONObject().put("title", "Story time").put("click_url", "/x"))
        var single: AdDataInfo? = null
        var map: Map<Long, AdDataInfo>? = null
        // Asks for up to five ads, yet the test expects exactly one ad back for this position.
        helper.fetchAds(AdRequest.Builder().positionId(2025002).num(5).build()) { single = it }
        helper.fetchAdsMap(arrayOf(AdRequest.Builder().positionId(2025002).num(5).build(),
            AdRequest.Builder().positionId(2025059).num(5).build())) { map = it }
        await { single != null && map != null }
        val ad = single!!.adItemList.single()
        assertEquals("Spring reading camp", ad.title)
        // For position 2025059 the ad put above comes after the one the backend already had, so
        // the list holds both, in that order.
        assertEquals(listOf("Math puzzles", "Story time"), map!![2025059L]!!.adItemList.map { it.title })
        helper.trackImpression(ad)
        helper.trackClick(AdTrack.Builder().adItem(ad).touch(12, 34, 56, 78).build())
        helper.trackClick(map!![2025059L]!!.adItemList[0])
        await { backend.trackerRequests().size == 2 }
        // Sorting puts the "e=click" request ahead of the "e=show" one, which is what lets the
        // destructuring name them.
        val (click, show) = backend.trackerRequests().sorted()
        // The show tracker carries a 13-digit millisecond time, an ip, an empty idfa and the user
        // agent last.
        assertTrue(show, Regex("e=show&t=\\d{13}&ip=[^&]*&idfa=&ua=.*").matches(show))
        // With touch(12, 34, 56, 78) the click tracker's x is the first argument, 12, and its y is
        // the fourth, 78.
        assertTrue(click, Regex("e=click&t=\\d{13}&x=12&y=78&aid=.*").matches(click))
    }

    @Test
    fun aFilledTrackerReachesTheServerWhole() {
        val agent = "Dalvik/2.1.0 (Linux; U; Android 15; Pixel 8 Build/AP3A)"
        // Sets the helper's private agent directly, so the test knows the exact value that must
        // reach the tracker.
        ReflectionHelpers.setField(helper, "userAgent", agent)
        var ads: AdDataInfo? = null
        helper.fetchAds(AdRequest.Builder().positionId(2025002).build()) { ads = it }
        await { ads != null }
        helper.trackImpression(ads!!.adItemList.single())
        await { backend.trackerRequests().size == 1 }
        // Prefixing "/?" lets Uri read the logged query, so the ua parameter must decode back to
        // the whole agent, spaces, slashes and semicolons included.
        assertEquals(agent, android.net.Uri.parse("/?" + backend.trackerRequests().single()).getQueryParameter("ua"))
    }

    @Test
    fun aFailedFetchGivesNothing() {
        // A missing path on the backend makes both fetches fail.
        setting("server_host", backend.url() + "/gone")
        var single: AdDataInfo? = null
        var map: Map<Long, AdDataInfo>? = null
        helper.fetchAds(AdRequest.Builder().positionId(2025002).build()) { single = it }
        helper.fetchAdsMap(arrayOf(AdRequest.Builder().positionId(2025002).build())) { map = it }
        await { single != null && map != null }
        // Both callbacks still run after the failure, with an empty ad list and an empty map
        // rather than nothing.
        assertEquals(listOf(0, 0), listOf(single!!.adItemList.size, map!!.size))
    }

    @Test
    fun theCarrierComesFromTheOperatorCodeOnlyWithPermission() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setSimOperator("46001")
            setNetworkOperatorName("Carrier X")
        }
        fun carrier(): String {
            // Clearing the singleton makes the next read build a new helper, which picks the
            // carrier again.
            ReflectionHelpers.setStaticField(AdFishHelper::class.java, "instance", null)
            return helper.carrierName
        }
        // Privacy is not granted yet, so the network operator name is used.
        assertEquals("Carrier X", carrier())
        AppKeyValueStore.putBoolean("privacy_granted", true)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Privacy alone is not enough; without the network state permission the operator name is
        // still used.
        assertEquals("Carrier X", carrier())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // With privacy and the permission, the SIM operator code is turned into a carrier name.
        assertEquals("中国联通", carrier())
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("99999")
        // A code the helper does not know gives "unknown", not the operator name.
        assertEquals("unknown", carrier())
    }
}
