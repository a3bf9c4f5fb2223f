package com.rendavel.classroom.base.bridge

import com.rendavel.classroom.base.bridge.callback.ActionCallback
import com.rendavel.web.IWebBridge
import com.rendavel.web.callback.OnNaClickListener

/**
 * The page's calls that leave or close the room: the record's params, opening a route, closing
 * and going back.
 */
class ClassRoomActionRegister private constructor() : BridgeRegister() {
    fun register(bridge: IWebBridge, action: ActionCallback?, nav: OnNaClickListener?) {
        attach(bridge, action, nav)
        action?.let { cb ->
            onVoid("setRecordParam") { d -> cb.setRecordParam(d.toParam()) }
            onVoid("openRouteAndFinish") { d -> cb.openRouteAndFinish(d.optString("url")) }
        }
        nav?.let { cb ->
            onVoid("onNavClose") { cb.onNavClose() }
            onVoid("onNavBack") { cb.onNavBack() }
        }
    }

    companion object {
        private val instance = ClassRoomActionRegister()

        @JvmStatic
        fun getInstance(): ClassRoomActionRegister = instance
    }
}
