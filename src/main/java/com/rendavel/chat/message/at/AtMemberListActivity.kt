/*
 * Lists the members of a group, leaving out the signed-in user, and hands the tapped one back to
 * the caller as an activity result. `open` starts the screen for a result and puts the group id in
 * the `group_id` extra. `onCreate` reads that id, filters the members once, and builds a plain
 * list of their nicknames.
 */
package com.rendavel.chat.message.at

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.weldalor.im.chat.group.GroupManager
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.rendavel.chat.R

/**
 * The members of a group but the user, to mention one: the one tapped goes back as the extra
 * `selected_member_info`.
 */
class AtMemberListActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.at_member_title)
        // Without the `group_id` extra, the id read is 0.
        val members = GroupManager.instance().getGroup(intent.getLongExtra("group_id", 0)).members
            .filter { it.id != AccountImpl.instance().userId }
        setContentView(ListView(this).apply {
            // The names are mapped from `members` in the same order, so a list position indexes
            // `members` directly.
            adapter = ArrayAdapter(this@AtMemberListActivity, android.R.layout.simple_list_item_1, members.map { it.nickname })
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra("selected_member_info", members[position]))
                finish()
            }
        })
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, groupId: Long, requestCode: Int) {
            // The result arrives at `activity` tagged with `requestCode`.
            activity.startActivityForResult(Intent(activity, AtMemberListActivity::class.java).putExtra("group_id", groupId), requestCode)
        }
    }
}
