package com.obvalia.account

import com.obvalia.utils.ContextUtil

/**
 * The signed-in account. Sign-in is not part of this build: the account comes from the settings
 * `account.user_id` and `account.token`.
 */
class AccountImpl private constructor() {
    val userId: Long = ContextUtil.setting("account.user_id").toLongOrNull() ?: 0L
    val token: String = ContextUtil.setting("account.token")

    companion object {
        private val instance by lazy { AccountImpl() }

        @JvmStatic
        fun instance() = instance
    }
}
