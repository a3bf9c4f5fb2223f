/*
 * Lays a 56 dp picture over its caption in a centred column; show fills both, sets the tap handler
 * and makes the view visible.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalia.image.imageloader.ImageLoadUtil

/**
 * A small ad floating over a screen: its picture and caption, tappable.
 */
class CommonAdFloatingButton(context: Context) : LinearLayout(context) {
    private val image = ImageView(context)
    private val caption = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(image, LayoutParams(dp(56), dp(56)))
        addView(caption)
    }

    /**
     * Truncates rather than rounds: 16 dp at density 1.33 gives 21.28, so 21 pixels.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    fun show(caption: String?, imageUrl: String?, click: View.OnClickListener, needMargin: Boolean) {
        this.caption.text = caption
        ImageLoadUtil.imageLoader().displayImage(imageUrl ?: "", image)
        setOnClickListener(click)
        // Left and top padding are set to 0 either way, and a later call without needMargin clears
        // an earlier margin.
        setPadding(0, 0, if (needMargin) dp(16) else 0, if (needMargin) dp(16) else 0)
        visibility = VISIBLE
    }
}
