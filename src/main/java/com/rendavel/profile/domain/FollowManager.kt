package com.rendavel.profile.domain

import android.content.Context
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * The teachers the user follows: following one goes to the server, and once it took the listeners
 * hear of it.
 */
class FollowManager private constructor() {
    interface OnFollowChangedListener {
        fun onFollowChanged(teacherId: Long, follow: Boolean)
    }

    private val listeners = LinkedHashSet<OnFollowChangedListener>()
    private val followed = HashSet<Long>()

    fun addListener(listener: OnFollowChangedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnFollowChangedListener) {
        listeners.remove(listener)
    }

    fun isFollowed(teacherId: Long): Boolean = teacherId in followed

    /** Follows the teacher; [listener], when given, hears the server's answer. */
    fun follow(context: Context?, teacherId: Long, listener: HttpTask.Listener?) {
        HttpTaskBuilder("/profile/follow").setParams(JSONObject().put("teacherId", teacherId))
            .setListener { task ->
                if (task.result.success) {
                    followed.add(teacherId)
                    listeners.toList().forEach { it.onFollowChanged(teacherId, true) }
                }
                listener?.onTaskFinish(task)
            }.execute()
    }

    companion object {
        private val instance = FollowManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
