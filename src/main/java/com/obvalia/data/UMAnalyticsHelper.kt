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
    fun report(eventId: String, label: String) = onEvent(eventId, label)

    @JvmStatic
    fun onEvent(eventId: String, label: String) = reportEvent(ContextUtil.getContext(), eventId, label)

    /**
     * An event with its properties; [realTime] and [level] do not change how Umeng takes it, and
     * [pageArea] names where on the page it happened.
     */
    @JvmStatic
    fun reportEvent(context: Context, realTime: Boolean, level: Int, properties: Map<String, Any>, pageArea: String) {
        MobclickAgent.onEventObject(context, pageArea, properties)
    }
}
