/*
 * Handles the answer to the reset-chats confirmation dialog; only a confirming click asks the
 * fragment's chat manager to reset its chats.
 */
package com.rendavel.chat.message.message

import com.obvalia.utils.dialog.SDAlertDlg

class ChatResetListener(private val fragment: MessageComposeFragment) : SDAlertDlg.SDAlertDlgClickListener {

    override fun onClick(confirmed: Boolean) {
        if (confirmed) {
            MessageComposeFragment.getChatManager(fragment).resetChats()
        }
    }
}
