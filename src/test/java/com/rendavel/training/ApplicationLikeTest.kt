/*
 * Checks what the app's start-up leaves behind under Robolectric: the base app's mode, WeChat app
 * id and UI style, the tracking ids, the launcher's path to the main screen, the declared
 * permissions, the refresh headers and the app's identity resources. Each test reads state set
 * when AppTest's app boots, so none of them starts the app itself.
 */
package com.rendavel.training

import cn.htjyb.ui.widget.pulltorefresh.PullToRefreshBase
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.buiredtools.BuiredToolsManager
import com.obvalia.talk.baseui.widgets.HorRefreshLottieHeader
import com.obvalia.talk.baseui.widgets.LottieLoadingLayout
import com.obvalia.talk.baseui.widgets.RefreshLottieHeader
import com.obvalia.utils.AppInstanceHelper
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.main.junior.JuniorSplashActivity
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ApplicationLikeTest : AppTest() {

    @Test
    fun startSetsUpTheAppAndTheLauncherOpensTheMainScreen() {
        val baseApp = BaseApp.instance()
        assertEquals(1, baseApp.appMode)
        assertEquals("YOUR_WECHAT_APP_ID", baseApp.openWeChatApp!!.appId)
        assertEquals(7, UIStyleController.styleType)
        val tracking = BuiredToolsManager.getInstance()
        // The tracking tool holds the signed-in user, its token, and the same device id that
        // AppInstanceHelper gives.
        assertEquals(10001L, tracking.userId)
        assertEquals("test-token", tracking.token)
        assertEquals(AppInstanceHelper.getInstance().getDeviceId(), tracking.deviceId)

        // The splash screen starts the main portrait screen, and awaitStartedActivity returns the
        // intent for it.
        Robolectric.buildActivity(JuniorSplashActivity::class.java).setup()
        assertEquals(JuniorMainPortraitActivity::class.java.name, awaitStartedActivity()!!.component!!.className)
    }

    @Test
    fun theManifestDeclaresThePermissionsTheAppAsksFor() {
        // Checks only that these four permissions are among those declared; others may be declared
        // as well.
        val declared = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue(declared.toList().containsAll(listOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
            android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.READ_PHONE_STATE)))
    }

    @Test
    fun refreshViewsGetTheLottieHeaders() {
        // The children that each refresh view makes on construction are the app's lottie headers;
        // the two smart layouts hold one at index 0 and another at index 1.
        assertTrue(PullToRefreshBase(app).getChildAt(0) is LottieLoadingLayout)
        val vertical = SmartRefreshLayout(app)
        assertTrue(vertical.getChildAt(0) is RefreshLottieHeader && vertical.getChildAt(1) is RefreshLottieHeader)
        val horizontal = SmartRefreshHorizontal(app)
        assertTrue(horizontal.getChildAt(0) is HorRefreshLottieHeader && horizontal.getChildAt(1) is HorRefreshLottieHeader)
    }

    @Test
    fun identityAnswersFromTheAppsResources() {
        // 34 is also the src value in the child privacy route that ConfigTest reads.
        assertEquals(34, app.appType)
        assertEquals(app.smallIcon, app.notificationIcon)
        for (id in listOf(app.appIcon, app.logo, app.smallIcon, app.splashLogo)) {
            // getDrawable throws for an id with no drawable, so a bad icon id fails the test here.
            app.resources.getDrawable(id, null)
        }
        assertEquals("/main/junior/activity/portrait", app.route.mainRoute)
    }
}
