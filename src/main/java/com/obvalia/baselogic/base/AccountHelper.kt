package com.obvalia.baselogic.base

import com.obvalia.account.AccountImpl

/**
 * The signed-in account, for code that does not reach the account module itself.
 */
object AccountHelper {
    fun getAccount(): AccountImpl = AccountImpl.instance()
}
