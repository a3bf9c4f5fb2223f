package com.rendavel.classroom.base.bridge.callback

import com.rendavel.rtc.callback.RtcCallback

/**
 * Recording and playback volumes, and audio played on this device only.
 */
interface AudioRecordCallback {
    fun adjustRecordingVolume(volume: Int): Int

    fun adjustPlaybackVolume(volume: Int): Int

    fun playLocalAudio(url: String, callback: RtcCallback)

    fun stopLocalAudio()
}
