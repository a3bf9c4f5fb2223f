/*
 * Accepts any password of 6 to 20 characters without checking its content, showing a short toast
 * and returning false when the length is out of range.
 */
package com.obvalia.talk.baseservice.passwd

import android.content.Context
import android.text.TextUtils
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class SimplePasswdStrategy(private val passwordHint: String): IPasswdStrategy {
    override fun validatePassword(password: String): Boolean {
        if (TextUtils.isEmpty(password) || password.length < 6) {
            RendavelToastUtils.showShortToast(R.string.w0)
            return false
        }

        if (password.length > 20) {
            RendavelToastUtils.showShortToast(R.string.z0)
            return false
        }

        return true
    }

    /**
     * The context is not used; the hint given to the constructor is returned unchanged.
     */
    override fun getPasswordHint(context: Context): String {
        return passwordHint
    }
}
