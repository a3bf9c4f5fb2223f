package com.rendavel.classroom.base.bridge

import com.rendavel.classroom.base.bridge.callback.SliderCallback
import com.rendavel.classroom.base.bridge.callback.UserViewCallback
import com.rendavel.classroom.base.model.SliderInfo
import com.rendavel.classroom.base.model.UserViewStyle
import com.rendavel.web.IWebBridge
import org.json.JSONObject

/**
 * The page's calls about users' views and sliders, each carrying the user's "uid" (a style or
 * slider's fields sit beside it), and the clicks on them sent back to the page.
 */
class UserViewRegister private constructor() : BridgeRegister() {
    fun register(bridge: IWebBridge, userView: UserViewCallback?, slider: SliderCallback?) {
        attach(bridge, userView, slider)
        userView?.let { cb ->
            onVoid("setUserViewVisible") { d -> cb.setUserViewVisible(d.optLong("uid"), d.optBoolean("show")) }
            onVoid("updateUserViewStyle") { d -> cb.updateUserViewStyle(d.optLong("uid"), UserViewStyle.parse(d)) }
            onVoid("onUserViewRemoved") { d -> cb.onUserViewRemoved(d.optLong("uid")) }
            onVoid("onUserViewVisibilityChanged") { d ->
                cb.onUserViewVisibilityChanged(d.optLong("uid"), d.optBoolean("visible"))
            }
            onVoid("onUserConfig") { d -> cb.onUserConfig(d.optLong("uid"), d.optJSONObject("config") ?: JSONObject()) }
        }
        slider?.let { cb -> onVoid("showSlider") { d -> cb.showSlider(d.optLong("uid"), SliderInfo.parse(d)) } }
    }

    fun notifyUserViewClicked(uid: Long) {
        send("userViewClicked", JSONObject().put("uid", uid))
    }

    companion object {
        private val instance = UserViewRegister()

        @JvmStatic
        fun getInstance(): UserViewRegister = instance
    }
}
