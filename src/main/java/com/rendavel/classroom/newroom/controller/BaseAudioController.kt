package com.rendavel.classroom.newroom.controller

import android.media.MediaPlayer
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.storage.AppKeyValueStore
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.rtc.callback.RtcCallback
import com.rendavel.rtc.rtc.RTCEngine
import org.json.JSONObject
import java.util.function.BiConsumer

/**
 * The classroom's audio calls on the engine, with the local player for sounds that stay on this
 * device. Without an engine the calls return -1. The recording and playback volumes set are kept
 * on the device under the keys the room passes.
 */
object BaseAudioController {
    private const val ASSETS = "/assets/"
    private const val DEFAULT_VOLUME = 100

    /** The sound id of the sounds played through [playAudioEffect]. */
    const val AUDIO_EFFECT_SOUND_ID = 1000

    private var localPlayer: MediaPlayer? = null
    private var localCallback: RtcCallback? = null

    /** Puts the kept recording and playback volumes (100 when none is kept) on the engine again. */
    @JvmStatic
    fun resetVolumes(engine: RTCEngine?, recordingKey: String, playbackKey: String) {
        engine ?: return
        engine.adjustRecordingVolume(keptVolume(recordingKey))
        engine.adjustPlaybackVolume(keptVolume(playbackKey))
    }

    /**
     * Mixes the track at [url] into the room; background music stays on this device, other tracks
     * go to the room too. [fileType] is the page's kind of file; the engine tells them apart by the
     * url. A refused start is told to the page as a failed state; a started one answers [callback]
     * once it ends.
     */
    @JvmStatic
    fun startAudioMixing(
        fileType: Int,
        engine: RTCEngine?,
        url: String?,
        repeat: Boolean,
        isBackgroundMusic: Boolean,
        callback: RtcCallback?,
        register: WebBridgeRegister?,
        controller: AudioMixingController,
    ): Int {
        if (engine == null || url.isNullOrEmpty()) {
            return -1
        }
        val code = engine.startAudioMixing(url, repeat, !isBackgroundMusic)
        if (code == 0) {
            controller.onStarted(url, callback)
        } else {
            register?.notifyAudioMixingStateChanged(RTCEngine.AUDIO_MIXING_STATE_FAILED, code)
        }
        return code
    }

    /** A sound that stays on this device, as [playEffect] plays it. */
    @JvmStatic
    fun playAudioEffect(
        isAudioStarted: Boolean,
        engine: RTCEngine?,
        path: String?,
        callback: RtcCallback?,
        register: WebBridgeRegister?,
        playLocal: BiConsumer<String?, RtcCallback?>,
    ) {
        playEffect(isAudioStarted, engine, AUDIO_EFFECT_SOUND_ID, path, false, false, callback, register, playLocal)
    }

    /**
     * Plays a sound effect through the engine, answering [callback] with the engine's code. A sound
     * that is not published while the room's audio is started, or any sound without an engine, goes
     * to [playLocal] instead. An engine refusal is told to the page as a system error.
     */
    @JvmStatic
    fun playEffect(
        isAudioStarted: Boolean,
        engine: RTCEngine?,
        soundId: Int,
        url: String?,
        repeat: Boolean,
        publish: Boolean,
        callback: RtcCallback?,
        register: WebBridgeRegister?,
        playLocal: BiConsumer<String?, RtcCallback?>,
    ) {
        if (engine == null || (isAudioStarted && !publish)) {
            playLocal.accept(url, callback)
            return
        }
        val code = engine.playEffect(soundId, url.orEmpty(), repeat, publish)
        if (code != 0) {
            register?.notifySystemError(code, "play effect failed: $url")
        }
        callback?.onResult(code, JSONObject().put("soundId", soundId))
    }

    /** Stops the engine's effects, and the local sound where effects went to the local player. */
    @JvmStatic
    fun stopAllEffects(isAudioStarted: Boolean, engine: RTCEngine?, stopLocal: Runnable): Int {
        if (isAudioStarted || engine == null) {
            stopLocal.run()
        }
        return engine?.stopAllEffects() ?: 0
    }

    @JvmStatic
    fun adjustAudioMixingVolume(engine: RTCEngine?, volume: Int): Int = engine?.adjustAudioMixingVolume(volume) ?: -1

    @JvmStatic
    fun adjustAudioMixingPlayoutVolume(engine: RTCEngine?, volume: Int): Int =
        engine?.adjustAudioMixingPlayoutVolume(volume) ?: -1

    @JvmStatic
    fun adjustAudioMixingPublishVolume(engine: RTCEngine?, volume: Int): Int =
        engine?.adjustAudioMixingPublishVolume(volume) ?: -1

    @JvmStatic
    fun adjustRecordingVolume(engine: RTCEngine?, key: String, volume: Int): Int =
        keep(key, volume, engine?.adjustRecordingVolume(volume) ?: -1)

    @JvmStatic
    fun adjustPlaybackVolume(engine: RTCEngine?, key: String, volume: Int): Int =
        keep(key, volume, engine?.adjustPlaybackVolume(volume) ?: -1)

    @JvmStatic
    fun getAudioMixingPosition(engine: RTCEngine?): Int = engine?.getAudioMixingPosition() ?: -1

    @JvmStatic
    fun getAudioMixingDuration(engine: RTCEngine?): Int = engine?.getAudioMixingDuration() ?: -1

    /** Answers [callback] with the engine's code and the mode. */
    @JvmStatic
    fun setMuteMode(mode: Int, engine: RTCEngine?, callback: RtcCallback?) {
        callback?.onResult(engine?.setMuteMode(mode) ?: -1, JSONObject().put("mode", mode))
    }

    /**
     * Plays [url] (a URL, a file or "/assets/name") on this device only, ending the sound before;
     * [callback] gets 0 when it ended or was stopped, or the error.
     */
    @JvmStatic
    fun playLocalAudio(url: String?, callback: RtcCallback?) {
        stopLocalAudio()
        if (url.isNullOrEmpty()) {
            callback?.onResult(-1, null)
            return
        }
        val player = MediaPlayer()
        localPlayer = player
        localCallback = callback
        try {
            if (url.startsWith(ASSETS)) {
                ContextUtil.getContext().assets.openFd(url.substring(ASSETS.length)).use {
                    player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                }
            } else {
                player.setDataSource(url)
            }
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener { end(it, callback, 0) }
            player.setOnErrorListener { mp, what, _ ->
                end(mp, callback, if (what != 0) what else -1)
                true
            }
            player.prepareAsync()
        } catch (e: Exception) {
            end(player, callback, -1)
        }
    }

    @JvmStatic
    fun stopLocalAudio() {
        localPlayer?.let { end(it, localCallback, 0) }
    }

    private fun end(player: MediaPlayer, callback: RtcCallback?, code: Int) {
        if (localPlayer === player) {
            localPlayer = null
            localCallback = null
        }
        player.release()
        callback?.onResult(code, null)
    }

    private fun keptVolume(key: String): Int =
        AppKeyValueStore.getString(key)?.toIntOrNull() ?: DEFAULT_VOLUME

    private fun keep(key: String, volume: Int, code: Int): Int {
        if (code == 0) {
            AppKeyValueStore.putString(key, volume.toString())
        }
        return code
    }
}
