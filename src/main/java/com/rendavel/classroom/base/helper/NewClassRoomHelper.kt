package com.rendavel.classroom.base.helper

import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.face.entity.Effect
import com.rendavel.face.interfaces.IFaceRender

/**
 * What the open classroom shares with the rest of the app: whether it is closed and its mode; and
 * small steps its screens share.
 */
object NewClassRoomHelper {
    /** True while no classroom is open; a room clears it when it opens. */
    @JvmField
    var classRoomClosed = true

    /** The mode of the open room (its screen's room mode); 0 while none is open. */
    @JvmField
    var roomMode = 0

    /** Forgets the room that closed. */
    @JvmStatic
    fun reset() {
        classRoomClosed = true
        roomMode = 0
    }

    /** Tells the page of a system error, when the page is still registered. */
    @JvmStatic
    fun reportSystemError(code: Int, msg: String?, register: WebBridgeRegister?) {
        register?.notifySystemError(code, msg)
    }

    /** Puts the effect on the renderer; nothing without either. */
    @JvmStatic
    fun applyEffect(render: IFaceRender?, effect: Effect?) {
        if (effect != null) render?.applyEffect(effect)
    }
}
