package com.rendavel.classroom.base.bridge

import com.rendavel.web.IWebBridge

/**
 * The AI classroom's place on the page's bridge; it takes no calls of its own yet.
 */
class AiClassRoomRegister private constructor() : BridgeRegister() {
    fun register(bridge: IWebBridge) {
        attach(bridge)
    }

    companion object {
        private val instance = AiClassRoomRegister()

        @JvmStatic
        fun getInstance(): AiClassRoomRegister = instance
    }
}
