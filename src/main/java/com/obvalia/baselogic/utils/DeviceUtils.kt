package com.obvalia.baselogic.utils

import com.obvalia.utils.ContextUtil

object DeviceUtils {
    /**
     * A pad is a screen whose shorter side is at least 600dp.
     */
    @JvmStatic
    fun isPad(): Boolean =
        ContextUtil.getContext().resources.configuration.smallestScreenWidthDp >= 600
}
