package com.rendavel.classroom.base.bridge.callback

import com.rendavel.rtc.callback.RtcCallback
import org.json.JSONArray

/**
 * Music and sound effects the page mixes into the room's audio. Int results are the engine's
 * codes (0 when it went well) or the value asked for.
 */
interface AudioMixCallback {
    fun startAudioMixing(
        fileType: Int,
        url: String,
        repeat: Boolean,
        isBackgroundMusic: Boolean,
        callback: RtcCallback,
    ): Int

    fun getAudioMixingState(): Int

    fun adjustAudioMixingVolume(volume: Int): Int

    fun adjustAudioMixingPlayoutVolume(volume: Int): Int

    fun adjustAudioMixingPublishVolume(volume: Int): Int

    fun getAudioMixingPosition(): Int

    fun getAudioMixingDuration(): Int

    fun playEffect(soundId: Int, url: String, repeat: Boolean, publish: Boolean, callback: RtcCallback)

    fun playSoundEffect(soundId: Int, url: String, repeat: Boolean, callback: RtcCallback)

    fun stopAllEffects(): Int

    fun playStarMusic(playList: JSONArray, callback: RtcCallback)
}
