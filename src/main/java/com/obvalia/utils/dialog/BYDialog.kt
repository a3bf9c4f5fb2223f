/*
 * Builder gathers the settings through chainable setters, and show builds a dialog from them and
 * shows it at once. The constructor reads every setting while it runs, except the dismiss
 * listener, which is looked up on the builder at each dismissal, so a listener set later still
 * applies.
 */
package com.obvalia.utils.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

/**
 * A dialog of one layout, sized and dimmed as its builder says; its view goes to the builder's
 * view-created listener once made.
 */
class BYDialog private constructor(activity: Activity, private val builder: Builder) : Dialog(activity) {

    init {
        // Inflated with no parent, so the layout root's own size is dropped; the window's
        // setLayout below sizes it.
        val view = LayoutInflater.from(activity).inflate(builder.layoutRes, null)
        setContentView(view)
        setCancelable(builder.cancelable)
        setOnDismissListener { builder.onDismiss?.invoke(this) }
        window?.apply {
            // The transparent background lets the layout draw its own edges instead of the default
            // dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(builder.width, builder.height)
            // Dimming is always on; only its amount changes, 0.5 unless set and 0 for no dim.
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(builder.dimAmount)
            if (builder.fullScreen) {
                addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            }
            if (builder.translucentStatus) {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // Called last, once the window is set up, always with position 0.
        builder.onViewCreated?.invoke(this, view, 0)
    }

    class Builder(private val activity: Activity) {
        /**
         * Must be set before show, since inflating resource 0 throws.
         */
        internal var layoutRes = 0
        internal var dimAmount = 0.5f
        internal var width = WindowManager.LayoutParams.WRAP_CONTENT
        internal var height = WindowManager.LayoutParams.WRAP_CONTENT
        internal var cancelable = true
        internal var fullScreen = false
        internal var translucentStatus = false
        internal var onDismiss: ((BYDialog) -> Unit)? = null
        internal var onViewCreated: ((BYDialog, View, Int) -> Unit)? = null

        fun setLayoutRes(layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun setDimAmount(dimAmount: Float) = apply { this.dimAmount = dimAmount }

        fun setWidth(width: Int) = apply { this.width = width }

        fun setHeight(height: Int) = apply { this.height = height }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setFullScreen(fullScreen: Boolean) = apply { this.fullScreen = fullScreen }

        fun setTranslucentStatus(translucentStatus: Boolean) = apply { this.translucentStatus = translucentStatus }

        fun setOnDismissListener(listener: (BYDialog) -> Unit) = apply { onDismiss = listener }

        /** Told the dialog, its view and the view's position, 0 for the only one. */
        fun setViewCreatedListener(listener: (BYDialog, View, Int) -> Unit) = apply { onViewCreated = listener }

        /**
         * Each call makes and shows a new dialog from the current settings.
         */
        fun show(): BYDialog = BYDialog(activity, this).apply { show() }
    }
}
