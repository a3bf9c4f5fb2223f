package cn.htjyb.ui

import android.view.View

object ViewUtil {
    /** Shows the view, or hides it (gone); nothing without a view. */
    @JvmStatic
    fun setVisible(visible: Boolean, view: View?) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
