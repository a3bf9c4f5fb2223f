package com.rendavel.rtc.rtc

import com.rendavel.rtc.rtc.model.RtcEngineOptions
import com.rendavel.videosource.BaseVideoSource
import org.json.JSONObject

/**
 * A real-time audio and video engine a classroom talks to. Int results are the engine's codes: 0
 * when it went well, negative when refused. Events go to the [RTCEventHandler]; when the handler is
 * also an [OnDataCollectedCallback] it gets the network reports too. Volumes are 0 to 100 (up to
 * 200 amplifies); positions and durations are in ms.
 */
interface RTCEngine {
    fun setEventHandler(handler: RTCEventHandler?)

    /** Enters the room of [options] and publishes the local audio; [RTCEventHandler.onRoomReady] once in. */
    fun joinChannel(options: RtcEngineOptions): Int

    /** Leaves the room; [RTCEventHandler.onChannelLeft] once out. */
    fun leaveChannel(): Int

    /** Takes the local video from [source] and starts it. */
    fun startVideoSource(source: BaseVideoSource): Int

    fun startLocalVideo(): Int

    fun stopLocalVideo(): Int

    /** Stops and starts the local video again, e.g. after the camera failed to open. */
    fun restartLocalVideo(): Int

    fun switchCamera(useFront: Boolean): Int

    /** Stops (or restarts) sending the local audio and video. */
    fun muteLocalStream(mute: Boolean): Int

    /** Stops (or restarts) receiving [uid]'s audio and video. */
    fun muteRemoteStream(uid: Long, mute: Boolean): Int

    /** Stops (or restarts) receiving [uid]'s video only. */
    fun muteRemoteVideo(uid: Long, mute: Boolean): Int

    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray)

    /** Mixes the track at [url] into the room's audio; [publish] sends it to the room too. */
    fun startAudioMixing(url: String, repeat: Boolean, publish: Boolean): Int

    fun stopAudioMixing(): Int

    /** One of the AUDIO_MIXING_STATE_ values. */
    fun getAudioMixingState(): Int

    fun getAudioMixingPosition(): Int

    fun getAudioMixingDuration(): Int

    fun adjustAudioMixingVolume(volume: Int): Int

    fun adjustAudioMixingPlayoutVolume(volume: Int): Int

    fun adjustAudioMixingPublishVolume(volume: Int): Int

    fun adjustRecordingVolume(volume: Int): Int

    fun adjustPlaybackVolume(volume: Int): Int

    fun playEffect(soundId: Int, url: String, repeat: Boolean, publish: Boolean): Int

    fun stopAllEffects(): Int

    /** [mode]: bit 1 mutes the microphone, bit 2 the speaker; 0 mutes neither. */
    fun setMuteMode(mode: Int): Int

    /** {uid, audioMuted, videoMuted, quality, delay, lost}. */
    fun getUserStats(uid: Long): JSONObject

    /** {roomId, startTime, duration, offlineState}. */
    fun getRoomStats(): JSONObject

    /** When the room was entered (ms since the epoch); 0 while not in one. */
    fun getStartTime(): Long

    /** Marks the local user's offline state in the room, which [getRoomStats] shows. */
    fun setOfflineState(state: Int): Int

    companion object {
        const val AUDIO_MIXING_STATE_STOPPED = 0
        const val AUDIO_MIXING_STATE_PLAYING = 1
        const val AUDIO_MIXING_STATE_FAILED = 2
    }
}
