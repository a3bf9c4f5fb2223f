package com.rendavel.classroom.helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells a screen when the soft keyboard shows or hides: the keyboard is showing while the window's
 * visible part leaves more than a quarter of its height uncovered at the bottom. The screen hears
 * it when it is an [OnKeyboardStateChangedListener].
 */
class KeyboardObserver(activity: Activity) {
    interface OnKeyboardStateChangedListener {
        fun onKeyboardStateChange(isShow: Boolean)
    }

    private val listener = activity as? OnKeyboardStateChangedListener
    private var root: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var showing = false

    /**
     * Starts watching the screen's window; [isLandscape] is the screen's orientation, and the
     * keyboard is told the same way in both.
     */
    @Suppress("UNUSED_PARAMETER")
    fun register(activity: Activity, isLandscape: Boolean) {
        unregister()
        val decor = activity.window.decorView
        val onLayout = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
            val shown = decor.height - visible.bottom > decor.height / 4
            if (shown != showing) {
                showing = shown
                listener?.onKeyboardStateChange(shown)
            }
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(onLayout)
        root = decor
        layoutListener = onLayout
    }

    fun unregister() {
        layoutListener?.let { root?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        root = null
        layoutListener = null
    }
}
