/*
 * Decides whether to show a full-screen dialog asking the user to turn on notifications, and
 * reports the outcome through a callback. No dialog appears when notifications are enabled or the
 * stored timestamp is under two days old. Otherwise the current time is saved before the dialog is
 * built. The open button requests POST_NOTIFICATIONS on Android 13 and later and opens the app's
 * settings page on older versions. layoutDialogViews shrinks the card and button on small screens.
 * Each path calls the callback once: true only after the open button, false otherwise.
 */
package com.rendavel.main.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

import com.rendavel.main.R
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.dialog.BYDialog
import com.obvalia.utils.storage.AppKeyValueStore

import kotlin.math.min

/**
 * 通知权限弹窗工具类
 */
object TrainingNotificationUtil {

    /**
     * 检查并显示通知权限弹窗
     * 
     * 逻辑：
     * 1. 通知已开启，或上次弹窗时间距今不足2天 → 不弹窗
     * 2. 否则记录当前时间戳并弹出开启通知弹窗
     * 
     * @param activity 当前Activity
     * @param onDismiss 弹窗关闭或无需弹窗时的回调，参数表示是否点击了开启按钮
     */
    fun checkAndShowPermissionDialog(activity: Activity, onDismiss: (Boolean) -> Unit) {
        // One timestamp serves both the throttle check and the value saved.
        val now = System.currentTimeMillis()

        // 检查通知权限是否已开启
        val isNotificationEnabled = notificationsEnabled(activity)
        if (isNotificationEnabled) {
            // 通知已开启，不需要弹窗
            onDismiss(false)
            return
        }

        // 最近已经弹出过，不再弹窗
        val shownRecently = wasDialogShownRecently(now)
        // The dialog is suppressed when TimeUtil.daysBetween between the saved time and now
        // returns less than 2.
        if (shownRecently) {
            onDismiss(false)
            return
        }

        // 记录弹窗执行时间
        saveDialogShownTime(now)

        // 弹出通知权限弹窗
        val activityDisplay = activity.resources.displayMetrics
        // Both the button handlers and the dismiss listener read this flag, so the callback is
        // reported exactly once.
        var isNotifyClose = false // false表示未点击，用于处理按钮点击和点击外部

        val builder = BYDialog.Builder(activity)
        // The dialog covers the full display size, dims the background by 0.6 and cannot be
        // cancelled by back or by touching outside.
        builder.setLayoutRes(R.layout.dialog_notification_permission)
            .setDimAmount(0.6f)
            .setWidth(activityDisplay.widthPixels)
            .setHeight(activityDisplay.heightPixels)
            .setCancelable(false)
            .setFullScreen(true)
            .setTranslucentStatus(true)
            .setOnDismissListener { dialog ->
                // 弹窗关闭时
                // 如果是点击按钮关闭的，isNotifyClose为true，不需要再次回调
                // 否则需要回调onDismiss(false)
                if (!isNotifyClose) {
                    // The flag is set before calling back so that a later dismiss cannot report a
                    // second time.
                    isNotifyClose = true
                    onDismiss(false)
                }
            }
            .setViewCreatedListener { dialog, view, position ->

                // 弹窗尺寸和视图比例
                layoutDialogViews(activity, view)

                // 点击关闭按钮或内容区域以外都消失
                val cancelTv = view.findViewById<View>(R.id.tv_cancel)
                val submitTv = view.findViewById<View>(R.id.tv_open)

                // The cancel button and the root view share this handler. The flag is set before
                // dismiss so the dismiss listener stays silent.
                val cancelIt = View.OnClickListener {
                    isNotifyClose = true
                    dialog.dismiss()
                    // 暂不开启
                    onDismiss(false)
                }
                cancelTv.setOnClickListener(cancelIt)
                view.setOnClickListener(cancelIt)
                
                // 点击内容区域不关闭弹窗
                val contentWidget = view.findViewById<View>(R.id.cl_content)
                // Consuming clicks on the card keeps taps inside it from reaching the root view's
                // cancel handler.
                contentWidget?.setOnClickListener {
                    // 不做任何操作
                }
                
                // 开启按钮
                submitTv.setOnClickListener {
                    // 打开系统设置页面或请求权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The runtime permission is requested with request code 100.
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            100
                        )
                    } else {
                        // Android 12 及以下，跳转到系统设置
                        openAppSettings(activity)
                    }
                    // The dialog closes and reports true as soon as the request or the settings
                    // screen is launched, whatever the user then chooses.
                    isNotifyClose = true
                    dialog.dismiss()
                    onDismiss(true)
                }
            }
            .show()
    }

    /**
     * 检查通知权限是否已开启
     */
    private fun notificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 判断上次弹窗时间距今是否不足2天
     * 
     * @return true 表示最近已经弹出过
     */
    private fun wasDialogShownRecently(now: Long): Boolean {
        // This key must match the one in saveDialogShownTime, or the throttle never sees the saved
        // time.
        val spKey = "sputil_tag_notification_permission_dialog"
        // 读取上次保存的记录时间
        val lastStartTime = AppKeyValueStore.getLong(spKey)
        // A stored value of 0 or less counts as "never shown", so the dialog may appear.
        val isSecondStartComeIn = if (lastStartTime > 0) {
            val dayCount = TimeUtil.daysBetween(lastStartTime, now)
            dayCount < 2
        } else {
            false // 从未弹出过
        }
        return isSecondStartComeIn
    }

    /**
     * 保存弹窗时间
     */
    private fun saveDialogShownTime(now: Long) {
        val spKey = "sputil_tag_notification_permission_dialog"
        AppKeyValueStore.putLong(spKey, now)
    }

    /**
     * 打开应用设置页面
     */
    private fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI points the settings screen at this app's own details page.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    /**
     * 布局弹窗视图，根据屏幕大小和比例调整尺寸
     */
    private fun layoutDialogViews(activity: Activity, view: View) {
        val root = view.findViewById<View>(R.id.cl_content)
        val open = view.findViewById<View>(R.id.tv_open)
        // Without both views the layout defined in the XML is left unchanged.
        if (root == null || open == null) return
        
        val metrics = activity.resources.displayMetrics
        val density = metrics.density
        val contentView = activity.findViewById<View>(android.R.id.content)
        // The content view is preferred because it excludes system bars. It falls back to display
        // metrics before layout, when its size is still 0.
        val screenWidth = if (contentView != null) {
            val width = contentView.width
            if (width > 0) width else metrics.widthPixels
        } else {
            metrics.widthPixels
        }
        // 使用 contentView 的高度，排除系统UI（状态栏和导航栏）
        val screenHeight = if (contentView != null) {
            val height = contentView.height
            if (height > 0) height else metrics.heightPixels
        } else {
            metrics.heightPixels
        }
        // 模板尺寸
        val designWidth = 320f * density
        // The design card is 320×301 dp. The scale is the smaller of 90% of the height minus 62 dp
        // over the card height, and 90% of the width over the card width, capped at 1 and floored
        // at 0.4.
        val designHeight = 301f * density
        
        // 缩放比例：不超过1，不小于0.4
        val scaleFactor = min(
            1f,
            min(
                (screenHeight * 0.9f - 62f * density) / designHeight,
                screenWidth * 0.9f / designWidth
            )
        ).coerceAtLeast(0.4f)
        
        // 无需缩小时保持原尺寸
        if (scaleFactor >= 1f) {
            // At full scale the XML sizes are kept, so nothing is changed.
            return
        }
        
        // For example, with density 2, height 700 and width 1080, the scale is (630−124)/602 ≈
        // 0.84. That gives a card width of 537 and a height of about 506, and a button of 462×73
        // with a bottom margin of 33.
        val width = (designWidth * scaleFactor).toInt()
        val height = (designHeight * scaleFactor).toInt()
        
        // Assigning the params back is what makes the view apply the new size.
        val params = root.layoutParams
        params.width = width
        params.height = height
        root.layoutParams = params

        // 按钮尺寸
        val buttonWidth = (275f * density * scaleFactor).toInt()
        val buttonHeight = (44f * density * scaleFactor).toInt()
        val bottomMargin = (density * 20f * scaleFactor).toInt()
        
        val buttonParams = open.layoutParams as ViewGroup.MarginLayoutParams
        buttonParams.width = buttonWidth
        buttonParams.height = buttonHeight
        buttonParams.bottomMargin = bottomMargin
        open.layoutParams = buttonParams
    }
}
