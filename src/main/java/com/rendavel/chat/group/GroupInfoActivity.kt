/*
 * Shows one group from a Serializable "group" extra: its name becomes the screen title, and its
 * members' nicknames fill a plain list. open() puts that extra, which onCreate requires.
 */
package com.rendavel.chat.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.weldalor.im.chat.group.Group
import com.obvalia.baselogic.activity.RendaVelBaseActivity

/**
 * A group's info: its name as the title, and its members.
 */
class GroupInfoActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing or is not a Group.
        val group = intent.getSerializableExtra("group") as Group
        title = group.name
        setContentView(ListView(this).apply {
            // Nicknames keep the order of group.members.
            adapter = ArrayAdapter(this@GroupInfoActivity, android.R.layout.simple_list_item_1, group.members.map { it.nickname })
        })
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, group: Group) {
            activity.startActivity(Intent(activity, GroupInfoActivity::class.java).putExtra("group", group))
        }
    }
}
