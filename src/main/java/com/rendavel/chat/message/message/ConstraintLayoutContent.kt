/*
 * Lays out the message screen as a ConstraintLayout: a navigation bar pinned to the top and a
 * pull-to-refresh list filling everything below it. Conversation, refresh and unread values arrive
 * as State objects and are passed down to ListContent. Refresh and header actions go to the
 * hosting fragment.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension

import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState

@Composable
fun ConstraintLayoutScope.ConstraintLayoutContent(
    itemsState: State<List<MessageConversation>>,
    refreshingState: State<Boolean>,
    unreadState: State<Int>,
    swipeState: SmartSwipeRefreshState,
    fragment: MessageComposeFragment,
    onHeightChanged: () -> Unit
) {
    // Resets the scope before new refs are created below, so this pass starts without refs or
    // constraints from an earlier one.
    reset()
    val (header, body) = createRefs()
    NavigationBar(
        modifier = Modifier
            .constrainAs(header) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // The bar spans the full width between its start and end links, and its height
                // follows its own content.
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            },
        title = stringResource(id = com.rendavel.chat.R.string.message_title),
        textColor = colorResource(id = com.rendavel.chat.R.color.color_text_title),
        showBack = false,
        titleFontSize = 20.sp,
        titleFontWeight = FontWeight.Bold,
        navigationBarBackgroundColor = colorResource(id = com.rendavel.chat.R.color.page_background),
        rightContent = { with(SearchHeaderIcons(fragment)) { composeHeaderIcons() } }
    )
    // Only pull-to-refresh is enabled, with load-more off; a pull calls the fragment's onRefresh.
    SmartSwipeRefresh(
        modifier = Modifier
            .constrainAs(body) {
                // The body hangs from the header's bottom down to the parent's bottom with
                // fillToConstraints height, so it takes exactly the space the header leaves; a
                // 56dp header on an 800dp screen leaves 744dp.
                top.linkTo(header.bottom)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }
            .background(colorResource(id = com.rendavel.chat.R.color.page_background)),
        onRefresh = { fragment.onRefresh() },
        state = swipeState,
        enableRefresh = true,
        enableLoadMore = false,
        refreshIndicator = { composeRefreshIndicator(swipeState) }
    ) {
        // The State holders are passed rather than their values, so they are read inside
        // ListContent.
        ListContent(
            itemsState = itemsState,
            fragment = fragment,
            unreadState = unreadState,
            isRefreshing = refreshingState
        )
    }
}
