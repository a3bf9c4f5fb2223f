/*
 * Loads a group's announcement from the IM server and posts it, with its author, to two LiveData
 * fields for observers. Marking it read is a separate request that reports through callbacks
 * instead of LiveData.
 */
package com.rendavel.chat.groupannouncement.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.weldalor.im.util.ImServerHelper
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.rendavel.chat.groupannouncement.model.Announcement
import org.json.JSONObject

/**
 * A group's announcement as the server gives it, with the member who wrote it.
 */
class GroupAnnouncementViewModel(application: Application) : RendaVelViewModel(application) {
    val announcementLiveData = MutableLiveData<Announcement?>()
    val userLiveData = MutableLiveData<MemberInfo?>()

    fun loadAnnouncement(gid: Long) {
        ImServerHelper.instance().post("/im/group/announcement/get", JSONObject().put("dialogid", gid), HttpTask.Listener { task ->
            if (!task.result.success) {
                return@Listener
            }
            val ent = task.result.data.optJSONObject("ent")
            // The user is set before the announcement, so an observer of the announcement finds
            // the author already in userLiveData; a missing "ent" or "user" sets null.
            userLiveData.value = ent?.optJSONObject("user")?.let { MemberInfo().parse(it) }
            // Missing fields take the opt defaults: 0, "" and false.
            announcementLiveData.value = ent?.let { Announcement(it.optLong("id"), it.optString("content"), it.optBoolean("read")) }
        })
    }

    fun markAnnouncementRead(gid: Long, announcementId: Long, onSuccess: () -> Unit, onError: (String?) -> Unit) {
        ImServerHelper.instance().post("/im/group/announcement/read",
            JSONObject().put("dialogid", gid).put("id", announcementId), HttpTask.Listener { task ->
                if (task.result.success) onSuccess() else onError(task.result.errMsg())
            })
    }
}
