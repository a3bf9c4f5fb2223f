package com.obvalia.talk.baseui.widgets

import android.content.Context

/**
 * The loading animation at either end of a horizontal refresh layout, turned to lie along it.
 */
class HorRefreshLottieHeader(context: Context) : RefreshLottieHeader(context) {
    init {
        rotation = -90f
    }
}
