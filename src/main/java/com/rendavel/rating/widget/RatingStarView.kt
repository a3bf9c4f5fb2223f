/*
 * Lays out five tappable star glyphs in a row; setInitStar records the exact count and colors the
 * first round(count) stars in the highlight color and the rest light gray.
 */
package com.rendavel.rating.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * Five stars to tap: tapping the n-th sets n stars and tells the [OnSetStarListener], until the view
 * is disabled.
 */
class RatingStarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun interface OnSetStarListener {
        fun onSetStar(view: View, star: Int)
    }

    private var count = 0f
    private var listener: OnSetStarListener? = null
    private var disabled = false

    init {
        for (star in 1..5) {
            addView(TextView(context).apply {
                text = "★"
                textSize = 28f
                // Each click closure keeps its own 1-based star, so tapping the third star sets
                // 3.0 and reports 3 to the listener; once the view is disabled, taps do nothing.
                setOnClickListener {
                    if (!disabled) {
                        setInitStar(star.toDouble())
                        listener?.onSetStar(this@RatingStarView, star)
                    }
                }
            })
        }
        setInitStar(0.0)
    }

    fun getCurrentCount(): Float = count

    /** Shows [stars] stars, without telling the listener. */
    fun setInitStar(stars: Double) {
        count = stars.toFloat()
        // Rounding decides which stars are colored: 3.5 rounds to 4 and colors four stars, while
        // getCurrentCount still returns 3.5.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i < stars.roundToInt()) Color.rgb(0xFF, 0xB3, 0x00) else Color.LTGRAY)
        }
    }

    /** Stops taking taps. */
    fun disable() {
        disabled = true
    }

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    fun setOnSetStar(listener: OnSetStarListener) {
        this.listener = listener
    }
}
