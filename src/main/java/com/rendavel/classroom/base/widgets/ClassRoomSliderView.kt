package com.rendavel.classroom.base.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import com.rendavel.classroom.base.model.SliderInfo

/**
 * A slider the page shows over the room: placed and sized as the page says (pixels of the
 * container) and showing the page's value between its min and max. The page sets the value; a
 * tap on the slider is a click.
 */
@SuppressLint("AppCompatCustomView")
class ClassRoomSliderView(context: Context) : SeekBar(context) {
    init {
        max = STEPS
    }

    /** Moves, sizes and sets the slider from [info]; adds it to [container] when it is not in it. */
    fun update(container: FrameLayout, info: SliderInfo) {
        tag = info.id
        val params = FrameLayout.LayoutParams(info.width, info.height).apply {
            leftMargin = info.x
            topMargin = info.y
        }
        val min = info.min
        val range = info.max - min
        progress = if (range <= 0f) 0 else (((info.value - min) / range).coerceIn(0f, 1f) * STEPS).toInt()
        if (parent === container) {
            layoutParams = params
        } else {
            (parent as? ViewGroup)?.removeView(this)
            container.addView(this, params)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) performClick()
        return true
    }

    companion object {
        private const val STEPS = 1000

        /** A new slider for [info], added to [container]. */
        @JvmStatic
        fun create(container: FrameLayout, info: SliderInfo): ClassRoomSliderView =
            ClassRoomSliderView(container.context).apply { update(container, info) }
    }
}
