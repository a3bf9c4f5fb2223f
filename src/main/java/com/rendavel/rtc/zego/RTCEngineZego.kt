/*
 * Adapts RTCEngine onto one ZegoExpressEngine: joinChannel logs into the room and publishes a
 * stream named roomId_userId, the local video calls drive the held BaseVideoSource while muting or
 * unmuting the published video, and volumes go to Zego channels named by string keys. SDK events
 * pass through one listener registered in init, which forwards each event to the handler current
 * at that moment and keeps per-user network measures for getUserStats.
 */
package com.rendavel.rtc.zego

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.obvalia.log.Param
import com.rendavel.rtc.rtc.OnDataCollectedCallback
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.rtc.RTCEventHandler
import com.rendavel.rtc.rtc.model.RtcEngineOptions
import com.rendavel.videosource.BaseVideoSource
import im.zego.zegoexpress.ZegoExpressEngine
import org.json.JSONObject

/**
 * The [RTCEngine] over the Zego Express SDK: a channel is a Zego room the local user publishes a
 * stream in, the local video comes from a [BaseVideoSource], and the SDK's events go to the
 * [RTCEventHandler] set at the time they come.
 */
class RTCEngineZego(context: Context) : RTCEngine {
    /**
     * The SDK engine is built from the application context, not from context itself.
     */
    private val zego = ZegoExpressEngine(context.applicationContext)
    private var handler: RTCEventHandler? = null
    private var options: RtcEngineOptions? = null
    private var source: BaseVideoSource? = null

    /** The last network measures per user: quality, delay, lost. */
    private val network = HashMap<Long, IntArray>()

    init {
        zego.setEventHandler(object : ZegoExpressEngine.EventHandler {
            // Any state other than connected counts as leaving: the stored network measures are
            // dropped, so getUserStats reads 0 until new reports come, and the handler hears
            // onChannelLeft.
            override fun onRoomStateChanged(roomId: String, state: Int) {
                if (state == ZegoExpressEngine.ROOM_CONNECTED) {
                    handler?.onRoomReady()
                } else {
                    network.clear()
                    handler?.onChannelLeft(roomId)
                }
            }

            override fun onNetworkQuality(userId: String, quality: Int, delayMs: Int, lostPercent: Int) {
                // Users are keyed by their id parsed as a Long; a Zego user id that is not numeric
                // is ignored.
                val uid = userId.toLongOrNull() ?: return
                network[uid] = intArrayOf(quality, delayMs, lostPercent)
                // Measures are stored before the handler check, so getUserStats has them even when
                // no handler is set.
                val target = handler ?: return
                target.onUserNetworkQuality(uid, quality, quality, quality)
                if (target is OnDataCollectedCallback) {
                    // Whole seconds since login, truncated: a report 90 500 ms after loginTime
                    // gives sec 90.
                    val sec = ((System.currentTimeMillis() - zego.loginTime) / 1000).toInt()
                    target.onNetworkReport(zego.streamId, sec, Param().apply {
                        put("uid", uid)
                        put("quality", quality)
                        put("delay", delayMs)
                        put("lost", lostPercent)
                    })
                }
            }

            override fun onMixingStateChanged(state: Int, reason: Int) {
                handler?.onAudioMixingStateChanged(mixingState(state), reason)
            }

            override fun onMixingFinished() {
                handler?.onAudioMixingFinished()
            }
        })
    }

    override fun setEventHandler(handler: RTCEventHandler?) {
        this.handler = handler
    }

    override fun joinChannel(options: RtcEngineOptions): Int {
        val code = zego.loginRoom(options.appId, options.roomId, options.userId.toString())
        // A failed login returns its code before options is stored; after a login, joinChannel's
        // result is the publish call's, so room r1 and user 42 publish stream r1_42, and options
        // stays set even if publishing fails.
        if (code != 0) {
            return code
        }
        this.options = options
        return zego.startPublishing(options.roomId + "_" + options.userId)
    }

    override fun leaveChannel(): Int {
        options = null
        return zego.logoutRoom()
    }

    override fun startVideoSource(source: BaseVideoSource): Int {
        // A different source is stopped before it is replaced; passing the same source again only
        // starts it.
        if (this.source !== source) {
            this.source?.stop()
        }
        this.source = source
        return startLocalVideo()
    }

    override fun startLocalVideo(): Int {
        // Gives -1 with no source or a released one; otherwise it unmutes the published video,
        // ignoring that call's code, and returns the source's start result.
        val current = source?.takeUnless { it.isReleased } ?: return -1
        zego.mutePublishVideo(false)
        return current.start()
    }

    override fun stopLocalVideo(): Int {
        // Stops the source first, then mutes the published video and returns the mute's code.
        val current = source ?: return -1
        current.stop()
        return zego.mutePublishVideo(true)
    }

    override fun restartLocalVideo(): Int {
        // With no source this returns -1; otherwise the restart goes through startLocalVideo, so a
        // released source also gives -1.
        source?.stop() ?: return -1
        return startLocalVideo()
    }

    override fun switchCamera(useFront: Boolean): Int = source?.switchCamera(useFront) ?: -1

    /**
     * Both mutes run, because both are evaluated as arguments to first; audio giving 0 and video
     * giving -3 makes the result -3.
     */
    override fun muteLocalStream(mute: Boolean): Int =
        first(zego.mutePublishAudio(mute), zego.mutePublishVideo(mute))

    override fun muteRemoteStream(uid: Long, mute: Boolean): Int =
        first(zego.mutePlayAudio(uid.toString(), mute), zego.mutePlayVideo(uid.toString(), mute))

    override fun muteRemoteVideo(uid: Long, mute: Boolean): Int = zego.mutePlayVideo(uid.toString(), mute)

    /** A camera permission just granted starts the local video that could not start without it. */
    override fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        // Looks for CAMERA granted at its own index; a grantResults shorter than permissions
        // counts as not granted through getOrNull.
        val granted = permissions.indices.any {
            permissions[it] == Manifest.permission.CAMERA && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED
        }
        // With no source, isStarted == false is false, so nothing restarts; a source that is
        // already started is left alone.
        if (granted && source?.isStarted == false) {
            restartLocalVideo()
        }
    }

    override fun startAudioMixing(url: String, repeat: Boolean, publish: Boolean): Int = zego.startMixing(url, repeat, publish)

    override fun stopAudioMixing(): Int = zego.stopMixing()

    override fun getAudioMixingState(): Int = mixingState(zego.mixingState)

    override fun getAudioMixingPosition(): Int = zego.mixingPosition.toInt()

    override fun getAudioMixingDuration(): Int = zego.mixingDuration.toInt()

    override fun adjustAudioMixingVolume(volume: Int): Int =
        first(zego.setVolume(MIXING_PLAYOUT, volume), zego.setVolume(MIXING_PUBLISH, volume))

    override fun adjustAudioMixingPlayoutVolume(volume: Int): Int = zego.setVolume(MIXING_PLAYOUT, volume)

    override fun adjustAudioMixingPublishVolume(volume: Int): Int = zego.setVolume(MIXING_PUBLISH, volume)

    override fun adjustRecordingVolume(volume: Int): Int = zego.setVolume(CAPTURE, volume)

    override fun adjustPlaybackVolume(volume: Int): Int = zego.setVolume(PLAYBACK, volume)

    override fun playEffect(soundId: Int, url: String, repeat: Boolean, publish: Boolean): Int =
        zego.playEffect(soundId, url, repeat, publish)

    override fun stopAllEffects(): Int = zego.stopAllEffects()

    /**
     * Bit 1 drives the microphone and bit 2 the speaker: mode 3 mutes both, 2 mutes only the
     * speaker, and 0 unmutes both.
     */
    override fun setMuteMode(mode: Int): Int = first(zego.muteMicrophone(mode and 1 != 0), zego.muteSpeaker(mode and 2 != 0))

    override fun getUserStats(uid: Long): JSONObject {
        // options is null before a successful join and after leaveChannel, so every uid then
        // counts as remote and reads Zego's play-side mute state.
        val self = uid == options?.userId
        val measures = network[uid]
        return JSONObject()
            .put("uid", uid)
            .put("audioMuted", if (self) zego.isAudioMuted else zego.isPlayAudioMuted(uid.toString()))
            .put("videoMuted", if (self) zego.isVideoMuted else zego.isPlayVideoMuted(uid.toString()))
            .put("quality", measures?.get(0) ?: 0)
            .put("delay", measures?.get(1) ?: 0)
            .put("lost", measures?.get(2) ?: 0)
    }

    override fun getRoomStats(): JSONObject {
        // Duration is 0 while the start time is 0, and otherwise the ms since it; offlineState
        // reads back the text that setOfflineState wrote, and a missing or non-numeric value gives
        // 0.
        val start = getStartTime()
        return JSONObject()
            .put("roomId", zego.roomId ?: "")
            .put("startTime", start)
            .put("duration", if (start > 0) System.currentTimeMillis() - start else 0L)
            .put("offlineState", zego.getRoomExtraInfo(OFFLINE_STATE)?.toIntOrNull() ?: 0)
    }

    override fun getStartTime(): Long = zego.loginTime

    override fun setOfflineState(state: Int): Int = zego.setRoomExtraInfo(OFFLINE_STATE, state.toString())

    /**
     * Only Zego's playing state maps to PLAYING; every other value becomes STOPPED.
     */
    private fun mixingState(state: Int) = when (state) {
        ZegoExpressEngine.MIXING_PLAYING -> RTCEngine.AUDIO_MIXING_STATE_PLAYING
        else -> RTCEngine.AUDIO_MIXING_STATE_STOPPED
    }

    /** The first failing code of calls made together; 0 when all went. */
    private fun first(vararg codes: Int) = codes.firstOrNull { it != 0 } ?: 0

    private companion object {
        const val MIXING_PLAYOUT = "mixingPlayout"
        const val MIXING_PUBLISH = "mixingPublish"
        const val CAPTURE = "capture"
        const val PLAYBACK = "playback"
        const val OFFLINE_STATE = "offlineState"
    }
}
