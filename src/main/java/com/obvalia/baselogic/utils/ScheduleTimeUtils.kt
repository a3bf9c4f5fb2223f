package com.obvalia.baselogic.utils

import android.content.Context
import android.text.format.DateFormat
import com.obvalia.utils.TimeUtil

/**
 * How the times of lessons are written.
 */
object ScheduleTimeUtils {
    /** The pattern of a time on the day of [millis]: its weekday, then `%s` for the date and time. */
    @JvmStatic
    fun getWeekFormat(millis: Long): String = TimeUtil.format(millis, "EEE") + " %s"

    /** The date of [millis] as the device writes dates. */
    @JvmStatic
    fun getDateText(context: Context, millis: Long): String = DateFormat.getDateFormat(context).format(millis)
}
