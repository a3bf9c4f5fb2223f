package cn.weldalor.im.chat.utils

import android.content.Context
import com.obvalia.account.image.MemberInfo
import com.obvalia.utils.ContextUtil
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * What is known of the members the chats meet, kept on the device when asked to.
 */
class MemberInfoManager private constructor() {
    private val members = ConcurrentHashMap<Long, MemberInfo>()

    private val store
        get() = ContextUtil.getContext().getSharedPreferences("members", Context.MODE_PRIVATE)

    /**
     * The member as last known; a member with only the id when unknown.
     */
    fun getMemberInfo(uid: Long): MemberInfo = members[uid]
        ?: store.getString(uid.toString(), null)?.let { MemberInfo().parse(JSONObject(it)) }
        ?: MemberInfo().parse(JSONObject().put("id", uid))

    /**
     * Keeps the member, on the device too when [save].
     */
    fun addMemberInfo(info: MemberInfo, save: Boolean) {
        members[info.id()] = info
        if (save) {
            store.edit().putString(info.id().toString(), info.toJson().toString()).apply()
        }
    }

    fun updateMemberInfo(info: MemberInfo, save: Boolean = true) = addMemberInfo(info, save)

    companion object {
        private val instance = MemberInfoManager()

        @JvmStatic
        fun instance() = instance

        @JvmStatic
        fun getInstance() = instance
    }
}
