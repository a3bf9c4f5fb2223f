package com.obvalia.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtil {
    /** The whole days from [start] to [end], both in milliseconds. */
    @JvmStatic
    fun daysBetween(start: Long, end: Long): Int = TimeUnit.MILLISECONDS.toDays(end - start).toInt()

    /** The time [millis] written by the date [pattern], in the device's time zone. */
    @JvmStatic
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
}
