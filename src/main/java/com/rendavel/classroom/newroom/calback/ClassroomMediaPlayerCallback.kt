/*
 * Page calls come in through the bridge, drive play, pause and stop on one MediaPlayer at a time,
 * and the player's own listeners, the repeating progress task and report carry positions back to
 * the listener. The fields player, url and prepared are the shared state: play sets them, stop
 * clears player and prepared, and report and pause read them before touching the player.
 */
package com.rendavel.classroom.newroom.calback

import android.app.Activity
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.rendavel.classroom.base.player.callback.MediaPlayerCallBack
import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.web.IWebBridge
import org.json.JSONObject
import java.util.function.Supplier

/**
 * Plays the media URL the page asks for ("playMedia" {url}, "pauseMedia", "stopMedia"; each answered
 * {"result": 0}, or -1 when refused) and tells [listener] each start, pause, stop and end, the
 * progress every half second while playing, and failures. Playing the paused URL again resumes it.
 * Nothing plays when [showMediaPlayer] is off.
 */
class ClassroomMediaPlayerCallback(
    private val activity: Activity,
    private val engine: Supplier<RTCEngine?>,
    val showShareButton: Boolean,
    private val showMediaPlayer: Boolean,
    private val listener: MediaPlayerCallBack?,
) : IClassroomMediaPlayer {
    /**
     * Progress runs on the main looper, so the repeating task and the player's listeners are not
     * on a worker thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var bridge: IWebBridge? = null
    private var player: MediaPlayer? = null
    private var url: String? = null
    /**
     * True only from onPrepared until stop, so reading position or pausing is refused while a new
     * source is still preparing.
     */
    private var prepared = false
    private val progressTask = object : Runnable {
        override fun run() {
            val current = player ?: return
            report { time, percent -> onMediaPlayerProgress(time, percent) }
            if (current.isPlaying) {
                // The task re-posts itself only while playing, so after a pause or the end the
                // progress loop stops on its own.
                handler.postDelayed(this, PROGRESS_INTERVAL)
            }
        }
    }

    override fun register(bridge: IWebBridge) {
        this.bridge = bridge
        // Each answer is given at once: play's 0 means preparing began, not that sound plays; a
        // later failure reaches only the listener.
        bridge.register("playMedia") { data, reply -> reply.answer(result(play(data.optString("url")))) }
        bridge.register("pauseMedia") { _, reply -> reply.answer(result(pause())) }
        bridge.register("stopMedia") { _, reply -> reply.answer(result(stop(true))) }
    }

    fun play(mediaUrl: String): Int {
        if (!showMediaPlayer || mediaUrl.isEmpty()) {
            return -1
        }
        val current = player
        // Resume: a paused "a.mp3" played again restarts the same player without preparing;
        // "b.mp3" instead releases it and builds a new one.
        if (current != null && prepared && mediaUrl == url) {
            current.start()
            onStarted()
            return 0
        }
        // Releasing the old player with notify false keeps the listener from hearing a stop for a
        // track that is only being replaced.
        stop(false)
        url = mediaUrl
        val created = MediaPlayer()
        player = created
        created.setOnPreparedListener {
            prepared = true
            it.start()
            onStarted()
        }
        created.setOnCompletionListener {
            handler.removeCallbacks(progressTask)
            listener?.onMediaPlayerStateChanged(it.duration.toLong(), 100)
        }
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        created.setOnErrorListener { _, _, _ ->
            fail()
            true
        }
        return try {
            created.setDataSource(mediaUrl)
            created.prepareAsync()
            0
        } catch (e: Exception) {
            fail()
            -1
        }
    }

    fun pause(): Int {
        val current = player
        // Pausing is refused unless the track is actually playing, so a second pause answers -1.
        if (current == null || !prepared || !current.isPlaying) {
            return -1
        }
        current.pause()
        handler.removeCallbacks(progressTask)
        report { time, percent -> onMediaPlayerStateChanged(time, percent) }
        return 0
    }

    /** Ends the playing; [notify] tells the listener where it stopped. */
    private fun stop(notify: Boolean): Int {
        val current = player ?: return -1
        handler.removeCallbacks(progressTask)
        if (notify) {
            report { time, percent -> onMediaPlayerStateChanged(time, percent) }
        }
        current.release()
        player = null
        prepared = false
        return 0
    }

    override fun release() {
        stop(false)
        bridge?.let { target -> listOf("playMedia", "pauseMedia", "stopMedia").forEach { target.unregister(it) } }
        bridge = null
    }

    private fun onStarted() {
        report { time, percent -> onMediaPlayerStateChanged(time, percent) }
        // Removing before posting keeps two starts, such as a resume, from running two progress
        // loops.
        handler.removeCallbacks(progressTask)
        handler.postDelayed(progressTask, PROGRESS_INTERVAL)
    }

    private fun fail() {
        // The position is read before stop releases the player; a failure during preparation
        // reports 0.
        val time = if (prepared) player?.currentPosition?.toLong() ?: 0L else 0L
        val failed = url
        stop(false)
        if (!activity.isFinishing) {
            listener?.onMediaPlayerError(time, failed)
        }
    }

    /** Hands the listener the position in ms and the percentage played, while the room is open. */
    private inline fun report(block: MediaPlayerCallBack.(Long, Int) -> Unit) {
        val current = player ?: return
        val target = listener ?: return
        if (!prepared || activity.isFinishing) {
            return
        }
        val position = current.currentPosition
        val duration = current.duration
        // Multiplying as Long keeps position times 100 from overflowing; 30000 ms of 120000 gives
        // 3000000 / 120000 = 25 percent, and an unknown duration of 0 or less gives 0.
        target.block(position.toLong(), if (duration > 0) (position * 100L / duration).toInt() else 0)
    }

    private fun result(code: Int) = JSONObject().put("result", code)

    private companion object {
        const val PROGRESS_INTERVAL = 500L
    }
}
