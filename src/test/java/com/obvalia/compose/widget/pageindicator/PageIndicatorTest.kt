/*
 * Runs PageIndicator inside a Compose test rule. It checks that the tabs and the first page show,
 * that tapping a tab moves both the pager and the shown content to that index, and that zero pages
 * is refused with an IllegalArgumentException naming pageNum.
 */
package com.obvalia.compose.widget.pageindicator

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.rendavel.training.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalPagerApi::class)
// A sandbox of its own: the main screen's tests leave Compose work behind that never goes idle.
@Config(instrumentedPackages = ["com.obvalia.compose.widget.pageindicator"])
class PageIndicatorTest : AppTest() {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /** The app's manifest has no bare ComponentActivity, so it is added before the rule starts one. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // addActivityIfNotPresent leaves an existing entry alone, so running many tests
                // registers the activity once.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }).around(compose)

    @Test
    fun tappingATabShowsItsPage() {
        lateinit var state: PagerState
        compose.setContent {
            state = rememberPagerState()
            // The content lambda receives the page index, so page 0 shows before any tap.
            PageIndicator(pagerState = state, pageNum = 3, tabs = listOf("Lessons", "Homework", "Reports")) {
                Text("page $it")
            }
        }
        compose.onNodeWithText("Lessons").assertIsDisplayed()
        compose.onNodeWithText("Homework").assertIsDisplayed()
        compose.onNodeWithText("page 0").assertIsDisplayed()
        compose.onNodeWithText("Reports").performClick()
        // The click only starts the pager's move; waitForIdle lets it settle before currentPage is
        // read.
        compose.waitForIdle()
        assertEquals(2, state.currentPage)
        compose.onNodeWithText("page 2").assertIsDisplayed()
    }

    @Test
    fun noPagesIsRefused() {
        // The refusal happens during composition, so setContent itself throws.
        val refused = assertThrows(IllegalArgumentException::class.java) {
            compose.setContent {
                PageIndicator(pagerState = rememberPagerState(), pageNum = 0, tabs = emptyList()) { Text("page $it") }
            }
        }
        assertTrue(refused.message!!.contains("pageNum"))
    }
}
