/*
 * Searches members by keyword and opens a one-to-one chat with the one tapped. Each editor action
 * posts the field's text to `/im/user/search`. When the answer carries an `ent` array, it is
 * parsed into `found` and shown by nickname. `found` and the adapter are always replaced together,
 * so a row position indexes `found`.
 */
package com.rendavel.chat.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.view.inputmethod.EditorInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.util.ImServerHelper
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.network.HttpTask
import com.rendavel.chat.message.ChatActivity
import org.json.JSONObject

/**
 * Finds members by name; tapping one opens the chat with them.
 */
class SearchUserInfoActivity : RendaVelBaseActivity() {
    /**
     * Holds the latest results; it is empty until the first answer with an `ent` array arrives.
     */
    private var found = emptyList<MemberInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        // A single line with the search action makes the keyboard's search key fire the editor
        // listener.
        val keyword = EditText(this).apply { imeOptions = EditorInfo.IME_ACTION_SEARCH; isSingleLine = true }
        // The listener ignores which action or key fired it. Each one posts a new search, and
        // returning true consumes the event.
        keyword.setOnEditorActionListener { _, _, _ ->
            ImServerHelper.instance().post("/im/user/search", JSONObject().put("keyword", keyword.text.toString()), HttpTask.Listener { task ->
                val users = task.result.data.optJSONArray("ent") ?: return@Listener
                found = (0 until users.length()).map { MemberInfo().parse(users.getJSONObject(it)) }
                // `this` here is the activity, not the listener, since the lambda only implements
                // `HttpTask.Listener`.
                list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, found.map { it.nickname })
            })
            true
        }
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, ChatActivity::class.java).putExtra("chat_info", ChatManager.instance().chatInfo(ChatType.kSingleChat, found[position].id)))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(keyword)
            addView(list)
        })
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity) {
            // Opened with no extras, not for a result.
            activity.startActivity(Intent(activity, SearchUserInfoActivity::class.java))
        }
    }
}
