package com.obvalia.talk.baseservice.passwd

import android.content.Context

/**
 * A rule for new passwords: it tells the user why one is refused.
 */
interface IPasswdStrategy {
    fun validatePassword(password: String): Boolean

    fun getPasswordHint(context: Context): String
}
