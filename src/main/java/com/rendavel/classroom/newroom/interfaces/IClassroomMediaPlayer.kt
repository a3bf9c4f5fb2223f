package com.rendavel.classroom.newroom.interfaces

import com.rendavel.web.IWebBridge

/**
 * The media player a classroom page drives through its bridge.
 */
interface IClassroomMediaPlayer {
    /** Takes the page's media calls from [bridge]. */
    fun register(bridge: IWebBridge)

    /** Stops playing and takes the page's calls off the bridge. */
    fun release()
}
