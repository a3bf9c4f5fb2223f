/*
 * Lays the title and the right image in one vertically centred row, the image hidden until a
 * resource is set.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The bar above a screen: its title, and an image button on the right.
 */
class NavigationBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    val rightView = ImageView(context).apply { visibility = GONE }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Width 0 with weight 1 gives the title all the width the image leaves.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView)
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    /**
     * Only this shows the right view; nothing here hides it again.
     */
    fun setRightImageResource(resId: Int) {
        rightView.setImageResource(resId)
        rightView.visibility = VISIBLE
    }
}
