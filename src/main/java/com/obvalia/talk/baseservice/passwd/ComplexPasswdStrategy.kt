/*
 * Accepts a password of 8 to 16 characters that mixes at least two character categories, showing a
 * short toast and returning false at the first check that fails.
 */
package com.obvalia.talk.baseservice.passwd

import android.content.Context
import android.text.TextUtils
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class ComplexPasswdStrategy(private val passwordHint: String): IPasswdStrategy {
    override fun validatePassword(password: String): Boolean {
        // Empty input and anything shorter than 8 fail here, before the upper bound is checked.
        if (TextUtils.isEmpty(password) || password.length < 8) {
            RendavelToastUtils.showShortToast(R.string.x0)
            return false
        }

        if (password.length > 16) {
            RendavelToastUtils.showShortToast(R.string.y0)
            return false
        }

        // collect the character categories used in the password
        val set = HashSet<String>()
        for (i in 0 until password.length) {
            val code = password[i]
            // The branch order sets each character's category: non-alphanumerics first, then
            // digits, then uppercase, and any remaining letter counts as lowercase.
            when {
                !code.isLetterOrDigit() -> set.add("other")
                code.isDigit() -> set.add("digit")
                code.isUpperCase() -> set.add("uppercase")
                else -> set.add("lowercase")
            }
        }

        // Example: "abcdefgh" yields only lowercase and fails; "abcdefg1" yields lowercase and
        // digit and passes.
        if (set.size < 2) {
            RendavelToastUtils.showShortToast(R.string.A0)
            return false
        }

        return true
    }

    override fun getPasswordHint(context: Context): String {
        return passwordHint
    }

}
