package com.rendavel.classroom.base.bridge.callback

import com.rendavel.classroom.base.model.SliderInfo

/**
 * Shows or updates the slider of a user.
 */
interface SliderCallback {
    fun showSlider(uid: Long, info: SliderInfo)
}
