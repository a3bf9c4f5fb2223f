/*
 * Receives the page's view calls by user id, as UserViewRegister reads them from each call's data.
 */
package com.rendavel.classroom.base.bridge.callback

import com.rendavel.classroom.base.model.UserViewStyle
import org.json.JSONObject

/**
 * The users' views as the page lays them out.
 */
interface UserViewCallback {
    fun setUserViewVisible(uid: Long, show: Boolean)

    fun updateUserViewStyle(uid: Long, userViewStyle: UserViewStyle)

    fun onUserViewRemoved(uid: Long)

    fun onUserViewVisibilityChanged(uid: Long, visible: Boolean)

    /**
     * config is an empty object when the page sent none.
     */
    fun onUserConfig(uid: Long, config: JSONObject)
}
