/*
 * Called while a classroom closes; the caller assigns each returned null back to its field, so
 * released registers are not used again.
 */
package com.rendavel.classroom.newroom.controller

import com.rendavel.classroom.base.bridge.AiClassRoomRegister
import com.rendavel.classroom.base.bridge.AlertDialogRegister
import com.rendavel.classroom.base.bridge.BridgeRegister
import com.rendavel.classroom.base.bridge.ClassRoomActionRegister
import com.rendavel.classroom.base.bridge.MediaPlayerRegister
import com.rendavel.classroom.base.bridge.UserViewRegister
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.classroom.newroom.ClassRoomBaseActivity

/**
 * Takes a closing classroom off the registers. Each release returns null for the field it
 * replaces.
 */
object BaseDestroyController {
    @JvmStatic
    fun releaseAlertDialogRegister(register: AlertDialogRegister?): AlertDialogRegister? = drop(register)

    @JvmStatic
    fun releaseWebBridgeRegister(register: WebBridgeRegister?): WebBridgeRegister? = drop(register)

    @JvmStatic
    fun releaseUserViewRegister(register: UserViewRegister?): UserViewRegister? = drop(register)

    @JvmStatic
    fun releaseActionRegister(register: ClassRoomActionRegister?): ClassRoomActionRegister? = drop(register)

    @JvmStatic
    fun releaseAiClassRoomRegister(register: AiClassRoomRegister?): AiClassRoomRegister? = drop(register)

    /**
     * Returns nothing, unlike the others, so the caller's field keeps its reference after release.
     */
    @JvmStatic
    fun releaseMediaPlayerRegister(register: MediaPlayerRegister?) {
        register?.release()
    }

    /** Drops whatever the process-wide registers still hold of [activity]. */
    @JvmStatic
    fun releaseActivity(activity: ClassRoomBaseActivity) {
        // These four are process-wide instances, so entries for a closed activity would outlive it
        // unless dropped here.
        WebBridgeRegister.getInstance().releaseFor(activity)
        UserViewRegister.getInstance().releaseFor(activity)
        ClassRoomActionRegister.getInstance().releaseFor(activity)
        AlertDialogRegister.getInstance().releaseFor(activity)
    }

    /**
     * Shared by every release that returns a value: release when present, always null.
     */
    private fun <T : BridgeRegister> drop(register: T?): T? {
        register?.release()
        return null
    }
}
