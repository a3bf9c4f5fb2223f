/*
 * A TextView that shows an announcement's content and hands taps to a plain callback; the padding
 * is set once, in pixels.
 */
package com.rendavel.chat.groupannouncement.widget

import android.content.Context
import android.widget.TextView
import com.rendavel.chat.groupannouncement.model.Announcement

/**
 * A group's announcement above its chat; tapping it opens it.
 */
class GroupAnnouncementCard(context: Context) : TextView(context) {
    init {
        setPadding(24, 16, 24, 16)
    }

    fun setOnAnnouncementClickListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }

    fun setAnnouncement(announcement: Announcement) {
        text = announcement.content
    }
}
