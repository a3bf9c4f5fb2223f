/*
 * Declares each callback a room can get from an RTCEngine: errors and logs, room entry and exit,
 * per-user media, network and sharing state, audio mixing, media progress and face detection.
 */
package com.rendavel.rtc.rtc

import com.obvalia.log.Param

/**
 * What an [RTCEngine] tells its room, on the main thread.
 */
interface RTCEventHandler {
    fun onRtcError(fatal: Boolean, code: Int, message: String?)

    fun onRtcWarning(message: String?)

    fun onRtcLog(message: String?)

    fun onRtcReconnected()

    fun onRoomEvent(avcode: String?, message: String?, params: Param?)

    /**
     * RTCEngineZego calls this each time its Zego room reaches the connected state, so it can come
     * again after a reconnect.
     */
    fun onRoomReady()

    /**
     * RTCEngineZego passes the room id here and calls this for every room state other than
     * connected.
     */
    fun onChannelLeft(server: String?)

    fun onUserJoined(uid: Long)

    fun onUserOffline(uid: Long)

    fun onUserEnableAudio(uid: Long, enable: Boolean)

    fun onUserEnableVideo(uid: Long, enable: Boolean)

    fun onUserMuteAudio(uid: Long, muted: Boolean)

    fun onUserMuteVideo(uid: Long, muted: Boolean)

    fun onUserPhysicalMute(uid: Long, physicalMute: Boolean)

    fun onUserScreenShare(uid: Long, shared: Boolean)

    fun onUserAudioShare(uid: Long, shared: Boolean)

    fun onUserAudioStateChanged(uid: Long, isAudio: Boolean)

    fun onUserVideoStateChanged(uid: Long, isVideo: Boolean)

    fun onUserStateChanged(uid: Long, state: Int, errorCode: Int)

    /**
     * RTCEngineZego passes its single quality value as all, rx and tx alike.
     */
    fun onUserNetworkQuality(uid: Long, all: Int, rx: Int, tx: Int)

    fun onUserNetworkChanged(uid: Long, network: Int)

    fun onUserStats(uid: Long, time: Long, code: Int, percent: Int)

    fun onUserMessage(uid: Long, message: String?)

    fun onAudioVolume(uid: Long, avcode: String?, rate: Double)

    fun onAudioQuality(uid: Long, quality: Int, delay: Short, lost: Short)

    fun onAudioRouteChanged(route: Int)

    fun onAudioMixingStateChanged(state: Int, reason: Int)

    fun onAudioMixingFinished()

    fun onMediaStats(position: Long, cost: Long, timestamp: Long, total: Long)

    fun onFaceDetected(uid: Long, detected: Boolean)

    fun onVideoReady()
}
