/*
 * Lists the user's groups. onCreate shows an empty list and posts /im/group/list to the IM server.
 * When the answer arrives, it fills the list with each group's name and keeps the ids in the same
 * order. Tapping row n opens ChatActivity with the group-chat info for the n-th id.
 */
package com.rendavel.chat.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.util.ImServerHelper
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.network.HttpTask
import com.rendavel.chat.message.ChatActivity
import org.json.JSONObject

/**
 * The groups the user is in; tapping one opens its chat.
 */
class GroupListActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        ImServerHelper.instance().post("/im/group/list", JSONObject(), HttpTask.Listener { task ->
            val groups = task.result.data.optJSONArray("ent") ?: return@Listener
            // Ids and names are read by the same index, so a row's position is its id's index;
            // e.g. row 2 opens ids[2].
            val ids = (0 until groups.length()).map { groups.getJSONObject(it).getLong("id") }
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, (0 until groups.length()).map { groups.getJSONObject(it).optString("name") })
            list.setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(this, ChatActivity::class.java).putExtra("chat_info", ChatManager.instance().chatInfo(ChatType.kGroupChat, ids[position])))
            }
        })
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, GroupListActivity::class.java))
        }
    }
}
