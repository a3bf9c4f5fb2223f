/*
 * Starts a chat reset. It marks the fragment as refreshing, shows a confirmation dialog wired to
 * ChatResetListener, and schedules ResetChatsRunnable one second later.
 */
package com.rendavel.chat.message.message

import android.os.Handler

import com.obvalia.utils.dialog.SDAlertDlg

import com.rendavel.chat.R

fun resetChatsAfterDelay(fragment: MessageComposeFragment) {
    MessageComposeFragment.getRefreshingData(fragment).value = true
    SDAlertDlg.showDlg(
        fragment.getString(R.string.v0),
        MessageComposeFragment.hostActivity(fragment),
        ChatResetListener(fragment)
    )
        ?.setConfirmText(
            fragment.getString(R.string.C0)
        )

    // Handler() binds to the calling thread's Looper, so the caller needs one. The runnable is
    // posted whether or not the dialog is answered.
    Handler().postDelayed(ResetChatsRunnable(fragment), 1000L)
}
