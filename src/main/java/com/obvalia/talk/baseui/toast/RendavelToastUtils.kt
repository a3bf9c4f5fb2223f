/*
 * Shows short toasts, from a string resource through the app context or from text through
 * ToastUtil; a null text shows nothing.
 */
package com.obvalia.talk.baseui.toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.toast.ToastUtil

object RendavelToastUtils {
    fun showShortToast(@StringRes text: Int) {
        Toast.makeText(ContextUtil.getContext(), text, Toast.LENGTH_SHORT).show()
    }

    fun showToast(text: String?) {
        ToastUtil.show(text ?: return)
    }

    fun showToast(@StringRes text: Int) = showShortToast(text)

    /** Tells that something the user did went through. */
    fun showSuccessToast(@StringRes text: Int) = showShortToast(text)
}
