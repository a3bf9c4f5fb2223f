package com.obvalia.account

/**
 * The types of the account events posted on the event bus.
 */
enum class AccountEventType {
    kLoggedOut
}
