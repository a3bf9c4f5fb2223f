/*
 * Loads the refresh_loading animation and sets it to repeat without end whenever it plays.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.obvalia.talk.baselogic.R

/**
 * The loading animation shown while a list refreshes.
 */
open class LottieLoadingLayout(context: Context) : LottieAnimationView(context) {
    init {
        setAnimation(R.raw.refresh_loading)
        repeatCount = LottieDrawable.INFINITE
    }
}
