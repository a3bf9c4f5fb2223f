/*
 * Adapts the swipe-refresh state to the rotating indicator by passing only its current indicator
 * value on each recomposition.
 */
package com.rendavel.chat.message.message

import androidx.compose.runtime.Composable

import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState

@Composable
fun composeRefreshIndicator(state: SmartSwipeRefreshState) {
    RotateFishIndicator(state.indicatorValue())
}
