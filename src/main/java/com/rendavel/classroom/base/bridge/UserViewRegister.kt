/*
 * Routes the page's named calls about users' views, sliders and room set-up to whichever callbacks
 * are given, reading each call's fields from its JSON data. It also sends the page the clicks on a
 * view. A callback passed as null leaves its call names unregistered. The one instance is shared
 * through getInstance.
 */
package com.rendavel.classroom.base.bridge

import com.rendavel.classroom.base.bridge.callback.InitClassLessonInfoCallback
import com.rendavel.classroom.base.bridge.callback.InitDragVideoCallback
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback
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
    /**
     * Attaches both callbacks to the bridge, then registers one name per callback method; a
     * missing "uid" reads as 0 and a missing boolean as false.
     */
    fun register(bridge: IWebBridge, userView: UserViewCallback?, slider: SliderCallback?) {
        attach(bridge, userView, slider)
        userView?.let { cb ->
            onVoid("setUserViewVisible") { d -> cb.setUserViewVisible(d.optLong("uid"), d.optBoolean("show")) }
            onVoid("updateUserViewStyle") { d -> cb.updateUserViewStyle(d.optLong("uid"), UserViewStyle.parse(d)) }
            onVoid("onUserViewRemoved") { d -> cb.onUserViewRemoved(d.optLong("uid")) }
            onVoid("onUserViewVisibilityChanged") { d ->
                cb.onUserViewVisibilityChanged(d.optLong("uid"), d.optBoolean("visible"))
            }
            // A missing or non-object "config" is passed as an empty object, so the callback never
            // gets null.
            onVoid("onUserConfig") { d -> cb.onUserConfig(d.optLong("uid"), d.optJSONObject("config") ?: JSONObject()) }
        }
        slider?.let { cb -> onVoid("showSlider") { d -> cb.showSlider(d.optLong("uid"), SliderInfo.parse(d)) } }
    }

    /** Adds the page's set-up calls of the room's lesson, videos and views, for the callbacks the room has. */
    fun registerRoomInit(
        lesson: InitClassLessonInfoCallback?, video: InitUserVideoCallback?, drag: InitDragVideoCallback?, view: InitUserViewCallback?
    ) {
        // This method calls no attach of its own; it only adds names for the callbacks given.
        lesson?.let { cb -> onVoid("onClassLessonInfo") { d -> cb.onClassLessonInfo(d) } }
        video?.let { cb ->
            onVoid("onUserVideoInit") { d -> cb.onUserVideoInit(d) }
            // Calls named handle… are answered through result with whatever the callback returns.
            on("handleUserVideoEvent") { d, r -> r.result(cb.handleUserVideoEvent(d)) }
        }
        // A missing "scale" reads as 1.0 and is narrowed to a Float.
        drag?.let { cb ->
            onVoid("onDragVideo") { d -> cb.onDragVideo(d.optLong("uid"), d.optDouble("scale", 1.0).toFloat()) }
            on("handleDragVideoEvent") { d, r -> r.result(cb.handleDragVideoEvent(d)) }
        }
        view?.let { cb ->
            onVoid("onUserViewUpdate") { d -> cb.onUserViewUpdate(d.optLong("uid"), d.optString("style")) }
            on("handleUserViewEvent") { d, r -> r.result(cb.handleUserViewEvent(d)) }
        }
    }

    fun notifyUserViewClicked(uid: Long) {
        send("userViewClicked", JSONObject().put("uid", uid))
    }

    companion object {
        /**
         * Built once when the class loads; the private constructor makes getInstance the only way
         * to reach it.
         */
        private val instance = UserViewRegister()

        @JvmStatic
        fun getInstance(): UserViewRegister = instance
    }
}
