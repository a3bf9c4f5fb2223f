package com.obvalia.talk.baseservice.span

import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable link in a text: what it is, and what it says.
 */
class RendaVelSpan(private val type: SpanUtils.SpanContentType, private val content: String,
                   private val listener: RendaVelSpanClickListener) : ClickableSpan() {
    interface RendaVelSpanClickListener {
        fun onSpanClick(view: View?, type: SpanUtils.SpanContentType?, content: String?)
    }

    override fun onClick(widget: View) {
        listener.onSpanClick(widget, type, content)
    }
}
