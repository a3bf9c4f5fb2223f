/*
 * Fills the screen with a VideoView for the video_path extra and plays it.
 */
package com.rendavel.media

import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity

/**
 * Plays the video at the URL it is given (`video_path`).
 */
@Route(path = "/media/video/play")
class VideoPlayActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(VideoView(this).apply {
            setVideoURI(Uri.parse(intent.getStringExtra("video_path") ?: ""))
            // Playback waits until the player is prepared, so nothing starts before the video is
            // ready.
            setOnPreparedListener { start() }
        })
    }
}
