package com.rendavel.chat.message.message

import com.rendavel.chat.group.GroupListActivity

class GroupClickAction(private val fragment: MessageComposeFragment) {

    /**
     * Opens the user's groups when a host activity exists.
     */
    fun openGroup() {
        MessageComposeFragment.hostActivity(fragment)?.let { GroupListActivity.open(it) }
    }
}
