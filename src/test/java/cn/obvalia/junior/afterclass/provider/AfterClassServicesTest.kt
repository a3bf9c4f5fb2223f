/*
 * Tests after-class services reached through the router: opening a lesson's rating page by order,
 * the enjoy-sets rating dialog and study diary sharing. Each test opens a bare AppCompatActivity
 * as its launcher. Every controller built is kept in pages and destroyed after the test. route
 * copies name and value pairs into a Param and navigates to the path with it.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obvalia.junior.afterclass.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.share.SocialShareManager
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.StudyDiaryShareService
import com.rendavel.rating.student.RatingSingleClassActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitRequests
import com.rendavel.training.awaitStartedActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AfterClassServicesTest : AppTest() {
    /**
     * Each activity controller the tests build, kept so closePages can destroy it.
     */
    private val pages = ArrayList<ActivityController<*>>()

    @After
    fun closePages() = pages.forEach { it.destroy() }

    /**
     * setup() creates, starts and resumes the activity, so it can show dialogs and start other
     * screens.
     */
    private fun launcher(): Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { pages.add(it) }.get()

    private fun route(activity: Activity, path: String, vararg params: Pair<String, Any>) =
        RouterConstants.navigate(activity, path, Param().apply { params.forEach { put(it.first, it.second) } })

    /**
     * The service reads the order id under the key "orderid".
     */
    private fun openByOrder(activity: Activity, orderId: Long) =
        route(activity, "/junior_afterclass/service/open_rating_by_order", "orderid" to orderId)

    @Test
    fun anOrderOpensTheRatingPageOfItsLesson() {
        // The route answers success at once; the lesson lookup goes on after it.
        assertTrue(openByOrder(launcher(), 5001).success)
        // The screen the service started is rebuilt from its captured intent, since Robolectric
        // does not launch started activities itself.
        val page = Robolectric.buildActivity(RatingSingleClassActivity::class.java, awaitStartedActivity()).setup()
        pages.add(page)
        // The page's own requests must end before the teacher's name is filled in.
        awaitRequests()
        assertEquals("Ms. Lin", page.get().findViewById<TextView>(com.rendavel.rating.R.id.tv_teacher_name).text)
    }

    @Test
    fun theOrderLookupRefusesFailsAndWaits() {
        val activity = launcher()
        // An order id of 0 is refused at once.
        assertFalse(openByOrder(activity, 0).success)
        // An unknown order is accepted; its failure shows up later as a toast.
        assertTrue(openByOrder(activity, 9999).success)
        // A lookup in flight takes no second one.
        assertTrue(openByOrder(activity, 5001).success)
        awaitRequests()
        // The last toast comes from the 9999 lookup once the requests end.
        assertEquals(activity.getString(R.string.order_not_found), ShadowToast.getTextOfLatestToast())
        // No screen starts within 200 ms, so the 5001 call made during that lookup was dropped.
        assertNull(awaitStartedActivity(200))

        // With a user id of 0 the lookup is still accepted but ends in a sign-in toast.
        setting("account.user_id", "0")
        assertTrue(openByOrder(activity, 5001).success)
        awaitRequests()
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast())

        setting("app_kind", "teacher")
        // For the teacher app the route refuses the call at once.
        assertFalse(openByOrder(activity, 5001).success)
    }

    @Test
    fun theEnjoySetsDialogAnswersWithItsJsonKeys() {
        val result = route(launcher(), "/junior_afterclass/service/show_enjoy_sets", "lessonId" to 7001L, "roomId" to 9L)
        // The result says duplicate requests may be ignored.
        assertTrue(result.canIgnoreDuplicatedRequest)
        var answer: JSONObject? = null
        // The callback is set after the route returns; the answer only comes on confirm, so
        // setting it here is not too late.
        result.onResult = { _, json -> answer = json }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val bars = ArrayList<RatingBar>()
        // findViews walks the dialog's custom view in child order, so bars[0] ends up as the
        // teacher rating and bars[1] as the courseware rating in the JSON.
        val reason = findViews(dialog.findViewById(android.R.id.custom), bars)
        bars[0].rating = 4f
        bars[1].rating = 5f
        reason!!.setText("Lots of games")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the click posted to the main thread, so the answer arrives.
        shadowOf(Looper.getMainLooper()).idle()
        // The float ratings come back as whole numbers: 4f gives 4.
        assertEquals("""{"confirm":true,"teacherRating":4,"courseWareRating":5,"reason":"Lots of games"}""", answer.toString())
    }

    /** Collects the rating bars under [view]; the text box, if any. */
    private fun findViews(view: android.view.View, bars: MutableList<RatingBar>): EditText? = when (view) {
        is RatingBar -> null.also { bars.add(view) }
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).mapNotNull { findViews(view.getChildAt(it), bars) }.firstOrNull()
        else -> null
    }

    private fun share(activity: Activity, onClose: (Any) -> Unit) {
        val service = ARouter.getInstance().build("/junior_afterclass/service/class/report/share").navigation() as StudyDiaryShareService
        // The image lives on the test backend; onClose is how the service ends the share.
        service.shareStudyDiary(JSONObject().put("imgUrl", backend.url() + "/files/splash.png").put("orderId", 5001), activity, onClose)
    }

    @Test
    fun theStudyDiaryIsSharedToMoments() {
        // Installing a package of that name makes WeChat count as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        var closed: Any? = null
        share(launcher()) { closed = it }
        await { ShadowDialog.getLatestDialog() != null }
        // The dialog shows first; the wait for requests lets its content load.
        awaitRequests()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The diary text from the backend appears somewhere in the dialog's views.
        assertTrue(shadowOf(dialog.window!!.decorView.rootView).innerText().contains("I learned ten new words today!"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming starts a screen in WeChat's package.
        assertEquals("com.tencent.mm", awaitStartedActivity()!!.component!!.packageName)
        // An OK share response passed to the share manager ends the share, and onClose gets true.
        SocialShareManager.getInstance().onShareResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals(true, closed)
    }

    @Test
    fun withoutWeChatTheShareOnlyTells() {
        val activity = launcher()
        // Throwing makes the test fail if the share ever closes.
        share(activity) { throw AssertionError("closed") }
        assertEquals(activity.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast())
        // Without WeChat there is only a toast: no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
