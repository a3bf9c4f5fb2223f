package com.rendavel.classroom.base.bridge.callback

/**
 * The camera and users' video as the page drives them.
 */
interface CameraCallback {
    fun switchCamera(useFront: Boolean): Int

    fun setVideoEnabled(uid: Long, open: Boolean, updateState: Boolean): Int

    fun restartCamera(enable: Boolean): Boolean

    fun setVideoProfile(uid: Long, videoProfileIndex: Int, minVideoProfile: Int)

    fun getVideoRotation(isLocal: Boolean, rotateType: Int): Int
}
