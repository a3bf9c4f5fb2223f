/*
 * Feeds nested scrolling into state.pulled. Downward finger drags that the content leaves over add
 * to the pull, and upward scroll first takes the pull back before the content moves. At the
 * gesture's fling step, a pull of at least REFRESH_DISTANCE starts one refresh, and pulled returns
 * to zero either way. The indicator shows above the content while there is a pull or a refresh.
 */
package com.obvalia.compose.widget.swiperefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState

/**
 * Scrolling content that is pulled down at its top to refresh: pulling past the refresh distance
 * and letting go refreshes, while enabled; the indicator shows while pulling and refreshing.
 * Loading more is not part of it.
 */
@Composable
fun SmartSwipeRefresh(
    modifier: Modifier,
    onRefresh: () -> Unit,
    state: SmartSwipeRefreshState,
    enableRefresh: Boolean,
    enableLoadMore: Boolean,
    refreshIndicator: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    // The connection is remembered per state, so it reads these to see the latest callback and
    // flag without being rebuilt.
    val refresh by rememberUpdatedState(onRefresh)
    val enabled by rememberUpdatedState(enableRefresh)
    val connection = remember(state) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only upward scroll with a pull left is used here: with pulled 50 and available.y
                // -80, used is -50, pulled becomes 0 and -30 goes on to the content.
                if (available.y >= 0 || state.pulled <= 0f) return Offset.Zero
                val used = maxOf(available.y, -state.pulled)
                state.pulled += used
                return Offset(0f, used)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Only leftover finger drags extend the pull, so flings never pull, and while
                // refresh is disabled the scroll passes on untouched.
                if (!enabled || available.y <= 0 || source != NestedScrollSource.UserInput) return Offset.Zero
                state.pulled += available.y
                return Offset(0f, available.y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // The isRefreshing check keeps a pull during a running refresh from calling
                // onRefresh again.
                if (state.pulled >= SmartSwipeRefreshState.REFRESH_DISTANCE && !state.isRefreshing) {
                    state.isRefreshing = true
                    refresh()
                }
                state.pulled = 0f
                return Velocity.Zero
            }
        }
    }
    Column(modifier.nestedScroll(connection)) {
        if (state.isRefreshing || state.pulled > 0f) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { refreshIndicator() }
        }
        content()
    }
}
