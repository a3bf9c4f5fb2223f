/*
 * Shows an announcement and its author from the Serializable extras "announcement" and "user", as
 * two plain text lines in a vertical layout.
 */
package com.rendavel.chat.groupannouncement

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.rendavel.chat.groupannouncement.model.Announcement

/**
 * A group's announcement in full: who posted it, and its text.
 */
@Route(path = "/message/activity/group/announcement/detail")
class GroupAnnouncementDetailActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the as? casts, a missing or wrong-type extra gives null, and that line shows empty
        // text.
        val announcement = intent.getSerializableExtra("announcement") as? Announcement
        val user = intent.getSerializableExtra("user") as? MemberInfo
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = user?.nickname ?: "" })
            addView(TextView(context).apply { text = announcement?.content ?: "" })
        })
    }
}
