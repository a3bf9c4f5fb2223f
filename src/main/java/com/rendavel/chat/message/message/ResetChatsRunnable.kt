package com.rendavel.chat.message.message

/**
 * Ends the refresh that asked about a reset.
 */
class ResetChatsRunnable(private val fragment: MessageComposeFragment) : Runnable {
    override fun run() {
        MessageComposeFragment.getRefreshingData(fragment).value = false
    }
}
