package com.rendavel.classroom.base.player.callback

/**
 * Follows the classroom's media player: a change of state and the progress as a position in ms
 * with the percentage played, and the position and URL of a failure.
 */
interface MediaPlayerCallBack {
    fun onMediaPlayerStateChanged(time: Long, progress: Int)

    fun onMediaPlayerError(time: Long, url: String?)

    fun onMediaPlayerProgress(time: Long, progress: Int)
}
