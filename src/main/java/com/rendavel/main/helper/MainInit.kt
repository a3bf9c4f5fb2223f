/*
 * Runs the startup work for the main screen and routes the intents it receives. init starts
 * logging and monitoring, then 100 ms later turns on offline-package updates. It also deletes the
 * temporary recording file, prefetches a splash image, applies the "optimize_log" gray switch,
 * marks coupons read and sends a device check. It schedules a notification prompt that runs 2 s
 * later through PopupManager. dispatchOpenActivityIntent passes an intent to the open-activity
 * service, then the splash web URI handler, then the third-party push service. The object keeps
 * deviceChecked and cachedAccountId in memory, so once a check succeeds, later calls for the same
 * account skip the request.
 */
package com.rendavel.main.helper

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.htjyb.gray.FunctionGray
import cn.htjyb.offlinepackage.OfflinePkgManager

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.main.R
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.baselogic.device.NotificationPermissionUtil
import com.obvalia.baselogic.model.Action
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.popup.popuplist.OnDialogDismiss
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.utils.QrCodeModel
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Logger
import com.obvalia.log.LoggerMetrics
import com.obvalia.log.monitor.MonitorManager
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.CouponMessageService
import com.obvalia.talk.baseservice.service.OpenActivityService
import com.obvalia.talk.baseservice.service.ThirdPushService
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.storage.AppKeyValueStore

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 主界面的初始化工作
 */
object MainInit {
    /**
     * Steps run in the order written, but the notification prompt only gets scheduled here and
     * runs later.
     */
    fun init(activity: RendaVelBaseActivity) {
        // The guard keeps Logger from being initialised a second time when init runs again for a
        // new activity.
        if (!Logger.isInitialized()) {
            Logger.init()
        }
        scheduleNotificationCheck()

        MonitorManager.start(activity)
        // The view's postDelayed runs this on the UI thread after at least 100 ms.
        activity.window.decorView.postDelayed({
            enableOfflinePkgUpdate()
        }, 100)

        // 清除临时录音文件
        val audioTemp = File(VoicePlayer.getTempFilePath())
        // The delete result is ignored, so a file that cannot be removed stays until the next
        // init.
        if (audioTemp.exists()) {
            audioTemp.delete()
        }

        // The model is not kept; its callback hands a URL string to onSplashImageReceived.
        QrCodeModel(activity) {
            onSplashImageReceived(it)
        }
        setOptimizeLogConfig()
        openCouponMessage()

        checkDeviceStatus(activity)
    }

    /**
     * Each service is looked up by its ARouter path, and the safe cast skips the call when the
     * lookup yields null or another type.
     */
    fun dispatchOpenActivityIntent(activity: RendaVelBaseActivity, intent: Intent) {
        (ARouter.getInstance()
            .build("/app_common/service/open/activity")
            .navigation() as? OpenActivityService)?.openActivity(activity, intent)

        handleWebUriFromSplash(activity, intent)

        dispatchThirdPushIntent(intent)
    }

    /**
     * Metrics are stopped before the Logger they report through is shut down.
     */
    fun shutdownLogging() {
        LoggerMetrics.stop()
        Logger.shutdown()
    }

    private fun setOptimizeLogConfig() {
        // The "optimize_log" gray result is handled by OptimizeLogConfigCallback, not here.
        FunctionGray.check("optimize_log", OptimizeLogConfigCallback())
    }

    // 设备检测结果缓存
    private var deviceChecked = false
    
    // 上次检测时的账号ID
    private var cachedAccountId: String? = ""
    
    /**
     * 设备检测：一次打开 APP 的生命周期内，同一账号仅调用一次
     */
    private fun checkDeviceStatus(activity: Activity) {
        // Only JSONException from building params is caught; a failure in the account lookup or
        // the HTTP call propagates.
        try {
            val accountId = AccountImpl.instance().accountId()
            // A null account is compared as "empty", the same value stored on success. For
            // example, if the cached account is "A" and the current one is "B", the flag resets
            // and the request is sent again.
            if (!TextUtils.equals(cachedAccountId, accountId ?: "empty")) {
                deviceChecked = false
            }
            if (deviceChecked) {
                return
            }
            
            // The request carries the OS release, the manufacturer with the model, and total RAM
            // in bytes from ActivityManager.MemoryInfo.totalMem.
            val params = JSONObject().apply {
                put("os", "Android ${Build.VERSION.RELEASE}")
                put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
                
                val activityManager = ContextUtil.getContext()
                    .getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                put("ram", memoryInfo.totalMem)
            }
            
            // The task's owner is derived from the activity through HttpTaskBuilder.ownerOf.
            HttpTaskBuilder("/rtc/status/device/check")
                .setParams(params)
                .setOwner(HttpTaskBuilder.ownerOf(activity))
                .setListener { task ->
                    if (task.result.success) {
                        // The flag is set only on success, so a failed request is retried on the
                        // next init.
                        deviceChecked = true
                        // The account id is read again when the response arrives, not taken from
                        // the one used when sending.
                        cachedAccountId = AccountImpl.instance().accountId() ?: "empty"
                        
                        // A tip is shown only when "ent" exists, "ok" is false (optBoolean gives
                        // false if it is missing) and "tips" is non-empty.
                        val entObj = task.result.data.optJSONObject("ent")
                        if (entObj != null) {
                            val ok = entObj.optBoolean("ok")
                            val tips = entObj.optString("tips")
                            if (!ok && !TextUtils.isEmpty(tips)) {
                                showDeviceCheckTip(tips)
                            }
                        }
                    }
                }
                .execute()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    
    private fun showDeviceCheckTip(tips: String) {
        // The alert is queued through PopupManager with the arguments false and 104, and it is
        // built only if the manager supplies an activity.
        PopupManager.instance().insertPopup(
            false,
            104
        ) { activity, listener ->
            if (activity != null) {
                // With no cancel button and cancelable off, the only way out is the result
                // listener, which releases the popup slot.
                SimpleAlert.Builder(activity)
                    .setTitle(activity.getString(R.string.device_check_title))
                    .setMessage(tips)
                    .setCancelVisible(false)
                    .setCancelable(false)
                    .setOnResultListener { listener.onDismiss() }
                    .show()
            }
        }
    }

    private fun scheduleNotificationCheck() {
        // The delay uses the main looper, not the activity, so the prompt fires 2 s later even if
        // the activity has changed.
        Handler(Looper.getMainLooper()).postDelayed({ showNotificationPrompt() }, 2000)
    }

    private fun showNotificationPrompt() {
        // The check is deferred until PopupManager runs this builder with its 103 entry.
        PopupManager.instance().addPopup(
            103
        ) { activity, listener ->
            checkNotificationPermission(activity, listener)
        }
    }

    private fun checkNotificationPermission(activity: Activity, listener: OnDialogDismiss) {
        // For the training style, the listener is released whenever the callback gets false:
        // notifications already on, a prompt shown recently, or the dialog cancelled. When the
        // open button reports true, the listener is not called here.
        if (UIStyleController.isTrainingStyle()) {
            TrainingNotificationUtil.checkAndShowPermissionDialog(activity) { hasDialog ->
                if (!hasDialog) {
                    listener.onDismiss()
                }
            }
        } else {
            // Here too the listener is released only when the callback reports false.
            NotificationPermissionUtil.showPermissionDialogIfNeeded(activity) {
                if (!it) {
                    listener.onDismiss()
                }
            }
        }
    }

    private fun dispatchThirdPushIntent(intent: Intent) {
        (ARouter.getInstance()
            .build("/baseui/third/push/service")
            .navigation() as? ThirdPushService)?.handleIntent(intent)
    }

    private fun handleWebUriFromSplash(activity: RendaVelBaseActivity, intent: Intent) {
        // 处理从闪屏页传来的web uri
        var webUri = intent.getStringExtra("uri")
        if (webUri == null) {
            // 从本地存储中读取
            webUri = AppKeyValueStore.getString("web_uri_from_splash")
        }
        // The stored value is removed before handling, even when the URI came from the extra, so a
        // stored URI is acted on once.
        if (!TextUtils.isEmpty(webUri)) {
            // 清除本地数据
            AppKeyValueStore.remove("web_uri_from_splash")
            Action.handleUriFromWeb(
                activity,
                Uri.parse(webUri)
            )
            // This clears the data on the activity's current intent, not necessarily on the intent
            // parameter.
            activity.intent.setData(null)
        }
    }

    private fun openCouponMessage() {
        // Coupon messages are marked read only outside the teacher app.
        if (!BaseApp.isTeacherApp()) {
            (ARouter.getInstance()
                .build("/pay/service/coupon/message")
                .navigation() as? CouponMessageService)
                ?.markCouponRead()
        }
    }


    private fun enableOfflinePkgUpdate() {
        OfflinePkgManager.setUpdateEnabled(true)
    }

    /**
     * 预加载QrCodeModel返回的图片
     */
    private fun onSplashImageReceived(url: String) {
        // 检查本地是否已有相同的图片
        val oldUrl = BaseSPConstants.getSplashImageUrl()

        // Only a non-empty URL that differs from the saved one is stored and prefetched. Because
        // it is saved before loading, a failed load is not retried for the same URL.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(oldUrl, url)) {
            BaseSPConstants.setSplashImageUrl(url)

            ImageLoadUtil.imageLoader().loadImage(url) { success, bitmap, loadedUrl ->
                onImageLoaded(success, bitmap, loadedUrl)
            }

        }
    }

    private fun onImageLoaded(success: Boolean, bitmap: Bitmap?, url: String?) {
    }
}
