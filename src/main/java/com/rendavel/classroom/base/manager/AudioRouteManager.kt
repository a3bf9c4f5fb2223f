package com.rendavel.classroom.base.manager

import android.content.Context
import android.media.AudioManager

/**
 * Where the room's sound plays: [EARPIECE] or [SPEAKER]; other routes are left as they are.
 */
object AudioRouteManager {
    const val EARPIECE = 0
    const val SPEAKER = 1

    @Suppress("DEPRECATION")
    @JvmStatic
    fun setAudioRoute(context: Context, route: Int) {
        if (route != EARPIECE && route != SPEAKER) return
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audioManager.isSpeakerphoneOn = route == SPEAKER
    }
}
