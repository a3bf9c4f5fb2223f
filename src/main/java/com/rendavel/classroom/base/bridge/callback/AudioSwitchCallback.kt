package com.rendavel.classroom.base.bridge.callback

import com.rendavel.rtc.callback.RtcCallback

/**
 * Muting a user's audio, and the room's mute mode.
 */
interface AudioSwitchCallback {
    fun muteUser(uid: Long, mute: Boolean): Int

    fun setMuteMode(muteMode: Int, callback: RtcCallback)
}
