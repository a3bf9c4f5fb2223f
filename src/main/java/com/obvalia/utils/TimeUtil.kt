package com.obvalia.utils

import java.util.concurrent.TimeUnit

object TimeUtil {
    /** The whole days from [start] to [end], both in milliseconds. */
    @JvmStatic
    fun daysBetween(start: Long, end: Long): Int = TimeUnit.MILLISECONDS.toDays(end - start).toInt()
}
