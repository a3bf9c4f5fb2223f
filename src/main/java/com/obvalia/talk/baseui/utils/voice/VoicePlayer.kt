package com.obvalia.talk.baseui.utils.voice

import android.content.Context
import android.media.MediaPlayer
import com.obvalia.utils.Event
import com.obvalia.utils.storage.AppStoragePaths
import de.greenrobot.event.EventBus

/**
 * Plays one voice at a time and tells the app, by a [VoicePlayerStatus.kComplete] event, when it
 * has played to the end.
 */
class VoicePlayer private constructor() {
    private var player: MediaPlayer? = null

    fun play(context: Context, url: String) {
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(context, android.net.Uri.parse(url))
            setOnPreparedListener { it.start() }
            setOnCompletionListener {
                EventBus.getDefault().post(Event(VoicePlayerStatus.kComplete).apply { data = url })
            }
            prepareAsync()
        }
    }

    companion object {
        private val instance = VoicePlayer()

        @JvmStatic
        fun instance() = instance

        /** The voice recorded last, kept until it is sent or the app starts again. */
        @JvmStatic
        fun getTempFilePath(): String = AppStoragePaths.getTempDir() + "voice_temp.amr"
    }
}
