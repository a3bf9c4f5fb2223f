/*
 * Tests the home tab of the main portrait screen. They check which blocks compose from the
 * backend's data, that ads are tracked, when the tab reloads, and how student flags and online
 * settings change the content. openHome launches the screen, obtains the tab's view model through
 * RendaVelViewModel.obtain, and waits until a load has set loading to true and filled courses and
 * banners. The refresh test then counts each switch of loading to false as a new load, and
 * backdates the home fragment's private clocks by reflection to cross its time limits. The compose
 * rule attaches to whatever activity the scenario launches.
 */
package com.rendavel.home.training

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event
import com.rendavel.home.training.viewmodel.TrainingHomeViewModel
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** A tall screen, so that the home page's list composes all its blocks. */
@Config(qualifiers = "w400dp-h2000dp")
class TrainingHomeTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var screen: ActivityScenario<JuniorMainPortraitActivity>

    /** Opens the main screen on its home tab; its view model, once the first load has finished. */
    private fun openHome(): TrainingHomeViewModel {
        screen = ActivityScenario.launch(JuniorMainPortraitActivity::class.java)
        var viewModel: TrainingHomeViewModel? = null
        screen.onActivity {
            // Obtained with the activity as owner, which is how the test reaches the view model
            // instance the screen uses.
            viewModel = RendaVelViewModel.obtain(BaseApp.instance(), it, TrainingHomeViewModel::class.java, it)
        }
        val loaded = viewModel!!
        // The tests take loading true, together with courses and banners being set, as the sign
        // that the first load has finished.
        await { loaded.loading.value == true && loaded.courses.value != null && loaded.banners.value != null }
        compose.waitForIdle()
        return loaded
    }

    /** How many loads the view model starts from now on. */
    private fun countLoads(viewModel: TrainingHomeViewModel): () -> Int {
        var loads = 0
        // observeForever delivers the current value straight away. Right after openHome that value
        // is true, so the counter starts at 0.
        viewModel.loading.observeForever { if (it == false) loads++ }
        return { loads }
    }

    /** Moves the home tab's clock [name] back by [millis]. */
    private fun setClock(name: String, millis: Long) = screen.onActivity {
        val home = it.supportFragmentManager.findFragmentByTag("home")
        // Sets the field on the fragment tagged "home" to now minus millis; for example, 31_000
        // makes it look 31 seconds old.
        ReflectionHelpers.setField(home, name, System.currentTimeMillis() - millis)
    }

    @After
    fun closeScreen() {
        screen.close()
    }

    @Test
    fun theHomeTabShowsPostersCardsAndAdsAndTracksTheAds() {
        openHome()
        compose.onNodeWithContentDescription("banner").assertExists()
        compose.onNodeWithText("Your lesson package").assertExists()
        compose.onNodeWithText("Free trial lesson").assertExists()
        compose.onNodeWithText("Phonics").assertExists()
        compose.onNodeWithText("Math puzzles", useUnmergedTree = true).assertIsDisplayed()
        compose.onNodeWithText("Spring reading camp").assertExists()
        // The backend must see a show event for the ad before it is clicked, and a click event
        // after.
        await { backend.trackerRequests().any { it.startsWith("e=show") } }
        compose.onNodeWithText("Spring reading camp").performClick()
        await { backend.trackerRequests().any { it.startsWith("e=click") } }
        // Clicking the ad is expected to start an activity of the main screen's own class.
        assertEquals(JuniorMainPortraitActivity::class.java.name, awaitStartedActivity()!!.component!!.className)
    }

    @Test
    fun refreshesFollowTheirClocks() {
        val viewModel = openHome()
        val loads = countLoads(viewModel)
        EventBus.getDefault().post(Event(HomePageEventType.RefreshHomePage))
        screen.moveToState(Lifecycle.State.STARTED)
        screen.moveToState(Lifecycle.State.RESUMED)
        // About half a second of real time with the looper drained. Because the last load has just
        // finished, neither the refresh event nor the resume may start one.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(0, loads())
        // The appointment refresh event is expected to reload without checking the clock.
        EventBus.getDefault().post(Event(AppointmentEventType.kRefreshAppointment))
        await { loads() == 1 }
        // A last refresh 31 seconds back makes the home page refresh event reload.
        setClock("lastRefreshTime", 31_000)
        EventBus.getDefault().post(Event(HomePageEventType.RefreshHomePage))
        await { loads() == 2 }
        setClock("lastRefreshTime", 31_000)
        screen.moveToState(Lifecycle.State.STARTED)
        // Resuming with a last pause 11 seconds back and a last refresh 31 seconds back is
        // expected to trigger a reload.
        setClock("lastPauseTime", 11_000)
        screen.moveToState(Lifecycle.State.RESUMED)
        await { loads() == 3 }
    }

    @Test
    fun anSsLevelStudentGetsTheAppointmentAndTheSsPosters() {
        // Student 10001 is flagged ss_level and given a recent appointment. This is expected to
        // show the appointment card, a single ss poster, and a trial card without a cover.
        backend.putStudent(10001, JSONObject("""{"ss_level": true, "recent_appointment": {"title": "Reading with Ms Li", "stime": 1}}"""))
        val viewModel = openHome()
        compose.onNodeWithText("Reading with Ms Li").assertExists()
        assertEquals("For advanced readers", viewModel.midPosters.value!!.single().getCaption())
        assertEquals(null, viewModel.appointmentCourse.value!!.trialCard.cover)
    }

    @Test
    fun theOnlineConfigOverridesCourseCovers() {
        // The setting's value is itself a JSON string that maps a course key to a cover URL. That
        // URL then replaces the only course's cover.
        serverSettings(config = """{"home_course_config": "{\"5\": \"https://cdn.example/phonics.png\"}"}""")
        assertEquals("https://cdn.example/phonics.png", openHome().courses.value!!.single().getCover())
    }
}
