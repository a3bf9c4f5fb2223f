package com.rendavel.videosource.render

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * Stand-in for the video SDK's render view, which this build does not have: a black area where a
 * user's video would show.
 */
class FISORenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        setBackgroundColor(Color.BLACK)
    }
}
