/*
 * Drives the advertise service, reached through ARouter by its path, against the test backend:
 * posters by type, posters for an owning screen, jin-gang posters, the pop-up dialog, the trial
 * redirect, the new-log flag and the floating ad button. Screens built with Robolectric serve as
 * owners and hosts.
 */
package cn.obvalia.common.advertise

import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseui.widgets.CommonAdFloatingButton
import com.rendavel.chat.search.SearchUserInfoActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AdvertiseServiceImplTest : AppTest() {
    /**
     * Looked up through the router on every read; the cast throws if the path leads to some other
     * type.
     */
    private val service get() = ARouter.getInstance().build("/advertise/service/getposter").navigation() as AdvertiseService

    @Test
    fun postersComeByTypeAndByOwnerWhileItLives() {
        val byType = HashMap<Int, List<String>>()
        // The failure callback is ignored; byType is keyed by type, so both types must answer
        // before the wait ends.
        service.getAdvertisePostersByType(arrayListOf(70400, 70702), { type, posters -> byType[type] = posters.map { it.caption } }, { _, _ -> })
        await { byType.size == 2 }
        assertEquals(listOf("This week's lessons"), byType[70400])
        val live = Robolectric.buildActivity(SearchUserInfoActivity::class.java).setup()
        val gone = Robolectric.buildActivity(SearchUserInfoActivity::class.java).setup()
        var forLive: List<Poster>? = null
        var forGone: List<Poster>? = null
        service.getAdvertisePosters(arrayListOf(70800), { _, posters -> forLive = posters }, {}, live.get())
        service.getAdvertisePosters(arrayListOf(70701), { _, posters -> forGone = posters }, {}, gone.get())
        // The second owner is destroyed before its answer can arrive.
        gone.pause().stop().destroy()
        var jinGang: List<Poster>? = null
        service.getJinGangPosters(70800, { jinGang = it }, {})
        await { forLive != null && jinGang != null }
        assertEquals(listOf("Phonics"), jinGang!!.map { it.caption })
        // Checked only after the live owner's and the jin-gang answers have arrived: posters for a
        // destroyed owner never reach its callback.
        assertEquals(null, forGone)
    }

    @Test
    fun thePopUpTheTrialRedirectAndTheNewLogAnswer() {
        Robolectric.buildActivity(SearchUserInfoActivity::class.java).setup()
        // Dialogs already shown are counted, so the pop-up is spotted by the count growing.
        val shown = ShadowDialog.getShownDialogs().size
        // Unthrottled: the home tab may have asked for this position's pop-up already.
        service.popUpAdvertisePosters(70100, false)
        await { ShadowDialog.getShownDialogs().size > shown }
        var redirect: String? = null
        var newLog: Boolean? = null
        service.isShowTrialPop("enter_trial") { redirect = it }
        service.setAdvertiseListener({ newLog = it }, {})
        await { redirect != null && newLog != null }
        // The redirect keeps its query encoded, with the space written as %20.
        assertEquals("https://www.weldalor.com/trial?from=home%20tab", redirect)
        assertTrue(newLog!!)
    }

    @Test
    fun aFloatingAdShowsOnTheScreenAndOpensItsPoster() {
        val screen = Robolectric.buildActivity(SearchUserInfoActivity::class.java).setup().get()
        var clicked: Poster? = null
        // The click listener gets the poster behind the button.
        service.showFloatingAdvertise(screen, 70400, FloatingViewConfig(clickListener = { _, poster -> clicked = poster }))
        val content = screen.findViewById<ViewGroup>(android.R.id.content)
        // The button joins the screen's content view later, so the test waits for it.
        await { (0 until content.childCount).any { content.getChildAt(it) is CommonAdFloatingButton } }
        (0 until content.childCount).map { content.getChildAt(it) }.first { it is CommonAdFloatingButton }.performClick()
        // Clicking gives the listener the poster with id 2.
        assertEquals(2L, clicked!!.id)
    }
}
