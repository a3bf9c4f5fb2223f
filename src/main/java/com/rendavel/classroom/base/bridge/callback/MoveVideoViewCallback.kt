package com.rendavel.classroom.base.bridge.callback

/**
 * Moves a user's video view to where the page says.
 */
interface MoveVideoViewCallback {
    fun onMoveVideoView(uid: Long, x: Double, y: Double)
}
