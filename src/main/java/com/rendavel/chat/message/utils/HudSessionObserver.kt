/*
 * When the observed lifecycle is destroyed, closes the progress HUD tied to the session's activity
 * and unregisters itself, so it handles only that one destroy event.
 */
package com.rendavel.chat.message.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import cn.htjyb.ui.widget.XCProgressHUD

class HudSessionObserver(
    private val lifecycle: Lifecycle,
    private val session: MessageUtils.HudSession
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            lifecycle.removeObserver(this)
            session.activityRef.get()?.let { activity ->
                XCProgressHUD.dismiss(activity)
            }
        }
    }
}
