/*
 * Opens the user search screen from the message tab after logging an analytics event. If the
 * fragment has no host activity, only the event is recorded.
 */
package com.rendavel.chat.message.message

import androidx.fragment.app.FragmentActivity

import com.rendavel.chat.search.SearchUserInfoActivity
import com.obvalia.data.UMAnalyticsHelper

class SearchClickAction(private val fragment: MessageComposeFragment) {

    fun openSearch() {
        UMAnalyticsHelper.onEvent("message_tab", "点击搜索")
        MessageComposeFragment.hostActivity(fragment)?.let { activity: FragmentActivity ->
            SearchUserInfoActivity.open(activity)
        }
    }
}
