/*
 * Declares an ARouter provider that builds a live-cast list on a given AbsListView, turns JSON or
 * other objects into LiveCastInfoOperator values, and handles chat messages.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context
import android.widget.AbsListView
import cn.weldalor.im.chat.ChatMessage
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.data.LiveCastInfoOperator
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

interface LiveCastService : IProvider {
    /**
     * Returns the QueryList behind the view; onMetaDataChanged receives a flag telling whether the
     * list is empty.
     */
    fun createLiveCastList(
        context: Context,
        liveCastListView: AbsListView,
        officialTeacherId: Long,
        position: Int,
        onMetaDataChanged: (isEmpty: Boolean) -> Unit
    ): QueryList

    /**
     * The activity item map is nullable, so implementations must handle a missing map.
     */
    fun parseLiveCastInfo(obj: JSONObject, activityItemList: Map<String, String>?): LiveCastInfoOperator
    fun wrapLiveCastInfo(liveCastInfoOperator: Any): LiveCastInfoOperator
    fun handleLiveCastMessage(msg: ChatMessage)
}
