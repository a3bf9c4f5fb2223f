package cn.weldalor.im.chat.group

import cn.weldalor.im.util.ImServerHelper
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.HttpTask
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The groups the user's chats are in, as last fetched from the server.
 */
class GroupManager private constructor() {
    fun interface GroupInfoUpdateListener {
        fun onGroupInfoUpdate()
    }

    private val groups = ConcurrentHashMap<Long, Group>()
    private val listeners = CopyOnWriteArrayList<GroupInfoUpdateListener>()

    /** The group as last fetched; a group with id 0 when it was never fetched. */
    fun getGroup(id: Long): Group = groups[id] ?: Group()

    /**
     * Fetches the group's info unless it is known and [force] is off; the listeners hear when it
     * arrives.
     */
    fun fetchGroupInfo(id: Long, force: Boolean) {
        if (!force && groups.containsKey(id)) {
            return
        }
        ImServerHelper.instance().post("/im/group/info", JSONObject().put("dialogid", id), HttpTask.Listener { task ->
            val ent = task.result.data.optJSONObject("ent")
            if (!task.result.success || ent == null) {
                return@Listener
            }
            val users = ent.optJSONArray("members")
            val members = (0 until (users?.length() ?: 0)).map { MemberInfo().parse(users!!.getJSONObject(it)) }
            groups[id] = Group(id, ent.optString("name"), ent.optLong("owner"),
                members.any { it.id == AccountImpl.instance().userId }, members)
            listeners.forEach { it.onGroupInfoUpdate() }
        })
    }

    fun registerGroupInfoUpdateListener(listener: GroupInfoUpdateListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterGroupInfoUpdateListener(listener: GroupInfoUpdateListener) {
        listeners.remove(listener)
    }

    companion object {
        private val instance = GroupManager()

        @JvmStatic
        fun instance() = instance
    }
}
