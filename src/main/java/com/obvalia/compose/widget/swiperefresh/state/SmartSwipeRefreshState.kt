package com.obvalia.compose.widget.swiperefresh.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Where a pull-to-refresh stands: how far the content is pulled, and whether it is refreshing.
 */
class SmartSwipeRefreshState {
    /** How far the content is pulled, in pixels. */
    var pulled by mutableFloatStateOf(0f)
        internal set

    var isRefreshing by mutableStateOf(false)

    /** The indicator's progress: the share of the refresh distance pulled, 1 while refreshing. */
    fun indicatorValue(): Float = if (isRefreshing) 1f else (pulled / REFRESH_DISTANCE).coerceIn(0f, 1f)

    companion object {
        /** How far to pull, in pixels, for a refresh. */
        const val REFRESH_DISTANCE = 160f
    }
}
