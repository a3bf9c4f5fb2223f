package com.obvalia.data

import android.content.Context
import com.obvalia.utils.ContextUtil
import com.umeng.analytics.MobclickAgent

/**
 * The app's analytics events, reported through Umeng.
 */
object UMAnalyticsHelper {
    @JvmStatic
    fun reportEvent(context: Context, eventId: String, label: String) {
        MobclickAgent.onEvent(context, eventId, label)
    }

    @JvmStatic
    fun report(eventId: String, label: String) = reportEvent(ContextUtil.getContext(), eventId, label)
}
