/*
 * Drives the single-lesson rating page through Robolectric. Each test opens the page by its route
 * with one fixed lesson, teacher and teacher reply, taps stars and labels through the page's own
 * views, and reads the outcome from toasts, view state and the back end. Every controller goes
 * into pages, so that closePages can destroy them and empty the follow manager's followed set,
 * which outlives a test. rateLesson makes the one full submission, and the read-only test starts
 * from it. Submission checks run per dimension in order: the star count first, then a label when
 * that count asks for one.
 */
package com.rendavel.rating.student

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import cn.htjyb.ui.widget.FlowLayout
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.settings.TranslateLanguageActivity
import com.rendavel.profile.ProfileActivity
import com.rendavel.profile.domain.FollowManager
import com.rendavel.rating.R
import com.rendavel.rating.student.operation.RatingOperation
import com.rendavel.rating.student.operation.RatingSingleClassOption
import com.rendavel.rating.widget.RatingStarView
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitRequests
import com.rendavel.training.awaitStartedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class RatingSingleClassTest : AppTest() {
    /**
     * Holds every activity controller started here, including the plain launcher, so that
     * closePages destroys them all.
     */
    private val pages = ArrayList<ActivityController<*>>()

    @After
    fun closePages() {
        pages.forEach { it.destroy() }
        // FollowManager is a process-wide singleton, so a follow recorded by one test would
        // otherwise carry into the next.
        ReflectionHelpers.getField<MutableSet<Long>>(FollowManager.getInstance(), "followed").clear()
    }

    /** Opens the rating page of the data's lesson by its route, and waits for what it loads. */
    private fun openPage(): AppCompatActivity {
        val option = RatingSingleClassOption.Builder().courseId(301).lessonId(7001).orderId(5001).teacherId(20001)
            .teacherName("Ms. Lin").teacherAvatar("").teacherReply("Great job today!").build()
        // The route needs an activity to start from; this plain one serves only as the launcher
        // and is tracked for destruction too.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().also { pages.add(it) }
        RouterConstants.openActivity(launcher.get(), "/rating/student/single_class", Param().apply { put("option", option) })
        // The route only records an intent to start; the rating page is built from that intent
        // here, and setup brings it to resumed.
        val page = Robolectric.buildActivity(RatingSingleClassActivity::class.java, awaitStartedActivity()).setup()
        pages.add(page)
        // Waits for the page's load requests to be answered, so that its views show any existing
        // rating before a test reads them.
        awaitRequests()
        return page.get()
    }

    private fun <T : View> AppCompatActivity.view(id: Int): T = findViewById(id)

    /**
     * Star n is the child at index n - 1, so tapStar(id, 4) clicks child 3.
     */
    private fun AppCompatActivity.tapStar(id: Int, star: Int) = view<RatingStarView>(id).getChildAt(star - 1).performClick()

    private fun AppCompatActivity.tapLabel(id: Int, name: String) {
        // Clicks the first label whose text equals name; first throws when none matches, so a
        // wrong label name fails the test here.
        val labels = view<FlowLayout>(id)
        (0 until labels.childCount).map { labels.getChildAt(it) as TextView }.first { it.text == name }.performClick()
    }

    private fun AppCompatActivity.submit(): String? {
        view<View>(R.id.btn_submit).performClick()
        // The latest toast may come from an earlier step, so a click that shows no toast returns
        // the previous text.
        return ShadowToast.getTextOfLatestToast()
    }

    /** Rates the lesson with labels and a comment, following the teacher; the page closes. */
    private fun rateLesson(): AppCompatActivity {
        val page = openPage()
        // Four stars on the first dimension ask for a label, five on the second need none, and
        // three on the third ask for one again, as submitRefusesMissingStarsAndLabelsInOrder
        // shows.
        page.tapStar(R.id.star_first, 4)
        page.tapLabel(R.id.fl_labels_first, "Clear")
        page.tapStar(R.id.star_second, 5)
        page.tapStar(R.id.star_third, 3)
        page.tapLabel(R.id.fl_labels_third, "Too hard")
        // The surrounding spaces are trimmed when saved; the read-only test reads back "Fun
        // lesson".
        page.view<EditText>(R.id.et_comment).setText("  Fun lesson  ")
        page.submit()
        // A successful submission finishes the page, so isFinishing is how these tests see that it
        // was accepted.
        await { page.isFinishing }
        return page
    }

    @Test
    fun aLessonIsRatedAndFollowsTheTeacher() {
        val page = rateLesson()
        assertEquals(page.getString(R.string.rating_commit_success), ShadowToast.getTextOfLatestToast())
        awaitRequests()
        // The follow box starts checked, so submitting also follows the teacher; the back end
        // records user 10001 and teacher 20001 joined by a colon.
        assertEquals(listOf("10001:20001"), backend.follows())
        assertTrue(FollowManager.getInstance().isFollowed(20001))
    }

    @Test
    fun aRatingWithNoStarsYetLeavesTheFormToFill() {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { pages.add(it) }
        // A rating with zero stars everywhere and an empty comment is committed first. The page
        // opened after it still shows an editable form and a clickable follow box, so such a
        // rating does not lock the page.
        RatingOperation.commitRating(owner.get(), 7001, 20001, 0, 0, 0, "", arrayListOf(), {}, {})
        awaitRequests()
        val page = openPage()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.et_comment, R.id.btn_submit).map { page.view<View>(it).visibility })
        assertTrue(page.view<CheckBox>(R.id.cb_follow).isClickable)
        listOf(R.id.star_first, R.id.star_second, R.id.star_third).forEach { page.tapStar(it, 5) }
        page.submit()
        await { page.isFinishing }
    }

    @Test
    fun fewStarsInEachDimensionHaveLabelsToSubmit() {
        val page = openPage()
        listOf(R.id.star_first to R.id.fl_labels_first, R.id.star_second to R.id.fl_labels_second, R.id.star_third to R.id.fl_labels_third)
            .forEachIndexed { i, (star, labels) ->
                page.tapStar(star, i % 2 + 1)
                page.view<FlowLayout>(labels).getChildAt(0).performClick()
            }
        page.submit()
        await { page.isFinishing }
    }

    @Test
    fun submitRefusesMissingStarsAndLabelsInOrder() {
        val page = openPage()
        assertEquals("Ms. Lin", page.view<TextView>(R.id.tv_teacher_name).text)
        assertTrue(page.view<CheckBox>(R.id.cb_follow).isChecked)
        val first = page.getString(R.string.rating_dimension_first)
        val second = page.getString(R.string.rating_dimension_second)
        val third = page.getString(R.string.rating_dimension_third)
        // Each refused submit names the first dimension still missing something, its star before
        // its label, so the tips walk the dimensions in order.
        assertEquals(page.getString(R.string.rating_star_empty_tip, first), page.submit())
        page.tapStar(R.id.star_first, 4)
        assertEquals("Good", page.view<TextView>(R.id.tv_star_desc_first).text)
        assertEquals(page.getString(R.string.rating_label_empty_tip, first), page.submit())
        page.tapLabel(R.id.fl_labels_first, "Clear")
        assertEquals(page.getString(R.string.rating_star_empty_tip, second), page.submit())
        page.tapStar(R.id.star_second, 4)
        assertEquals(page.getString(R.string.rating_label_empty_tip, second), page.submit())
        page.tapStar(R.id.star_second, 5)
        assertEquals(page.getString(R.string.rating_star_empty_tip, third), page.submit())
        page.tapStar(R.id.star_third, 3)
        assertEquals(page.getString(R.string.rating_label_empty_tip, third), page.submit())
        // Four stars need no label on the third dimension; a new star count drops the earlier picks.
        page.tapStar(R.id.star_third, 4)
        page.tapStar(R.id.star_first, 5)
        page.submit()
        await { page.isFinishing }
    }

    @Test
    fun aRatedLessonIsShownReadOnlyWithTheReplyTranslated() {
        rateLesson()
        // Set before the page opens, so the time zone line checked below is shown.
        setting("shows_rating_time", "true")
        val page = openPage()
        awaitRequests()
        assertEquals(View.GONE, page.view<View>(R.id.btn_submit).visibility)
        assertEquals(4f, page.view<RatingStarView>(R.id.star_first).getCurrentCount())
        // The stars of a submitted rating ignore taps: the count stays at 4.
        page.tapStar(R.id.star_first, 1)
        assertEquals(4f, page.view<RatingStarView>(R.id.star_first).getCurrentCount())
        val comment = page.view<EditText>(R.id.et_comment)
        assertEquals("Fun lesson", comment.text.toString())
        assertFalse(comment.isEnabled)
        assertEquals("Clear", (page.view<FlowLayout>(R.id.fl_labels_first).getChildAt(0) as TextView).text)
        // Only dimensions that had labels picked show a label row; the second dimension had five
        // stars and no label.
        assertEquals(View.GONE, page.view<View>(R.id.fl_labels_second).visibility)
        assertEquals("Time zone: Asia/Shanghai", page.view<TextView>(R.id.tv_timezone).text)
        assertTrue(page.view<TextView>(R.id.tv_teacher_reply).text.endsWith("Great job today!"))

        // With no language chosen, translating asks for one first.
        val translate = page.view<TextView>(R.id.tv_translate)
        translate.performClick()
        // The first tap with no language chosen opens the language list; clicking position 1 picks
        // one, and the next tap then translates.
        val languages = Robolectric.buildActivity(TranslateLanguageActivity::class.java, awaitStartedActivity()).setup()
        (languages.get().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView)
            .performItemClick(null, 1, 1)
        languages.destroy()
        translate.performClick()
        awaitRequests()
        assertEquals("¡Buen trabajo hoy!", page.view<TextView>(R.id.tv_translation).text)
        assertEquals(page.getString(R.string.hide_translation), translate.text)
        // A third tap hides the translation again.
        translate.performClick()
        assertEquals(View.GONE, page.view<View>(R.id.tv_translation).visibility)

        page.view<View>(R.id.img_avatar).performClick()
        // Tapping the avatar opens the teacher's profile with the teacher id as member_id.
        val profile = awaitStartedActivity()!!
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(20001L, profile.getLongExtra("member_id", 0))
    }
}
