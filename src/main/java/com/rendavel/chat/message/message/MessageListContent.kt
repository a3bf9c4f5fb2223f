/*
 * Shows a chat list as a lazy column of two groups of ChatInfo entries, leading then trailing, and
 * hands each entry to the fragment's renderMessageItemFor. A bordered divider sits between the
 * groups only when both have entries. When both groups are null or empty, a centered image and
 * text appear instead. The State parameters are read during composition, so a change to any of
 * them recomposes this content.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.weldalor.im.chat.ChatInfo

@Composable
fun MessageListContent(
    leadingItems: State<List<ChatInfo>?>, fragment: MessageComposeFragment, badgeCount: State<Number>, trailingItems: State<List<ChatInfo>?>
) {
    val actualLeadingItems: List<ChatInfo>? = leadingItems.value
    // Elvis binds tighter than the comparison, so a null list counts as size 0 and reads as empty.
    val hasLeadingItems: Boolean = actualLeadingItems?.size?: 0 > 0
    val actualTrailingItems: List<ChatInfo>? = trailingItems.value
    val hasTrailingItems: Boolean = actualTrailingItems?.size?: 0 > 0
    // One non-empty group is enough to show the list; the empty state needs both to be null or
    // empty.
    if (hasLeadingItems || hasTrailingItems) {
        LazyColumn {
            leadingItems.value?.run {
                // Keys are built from the position with a group prefix, so "leading_0" and
                // "trailing_0" can share one LazyColumn. An entry that moves takes the key of its
                // new slot.
                items(
                    size,
                    key = { index: Int -> "leading_$index" }) { index: Int ->
                    run {
                        // The flags are first, last and not-last within this group. With size 3,
                        // index 0 passes true, false, true and index 2 passes false, true, false.
                        // The badge count is converted with toInt for every item.
                        fragment.renderMessageItemFor(
                            get(index),
                            index == 0,
                            index == size - 1,
                            index != size - 1,
                            badgeCount.value.toInt()
                        )
                    }
                }
            }
            // The divider is added only when both groups have at least one entry, so a single
            // group has no trailing border.
            if ((leadingItems.value?.size?: 0) > 0 && (trailingItems.value?.size?: 0) > 0) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(dimensionResource(com.rendavel.chat.R.dimen.c))
                            .border(width = 1.dp, color = colorResource(com.rendavel.chat.R.color.d))
                    )
                }
            }
            // Indices restart at 0 here, so the first and last flags apply to the trailing group
            // alone.
            trailingItems.value?.run {
                items(
                    size,
                    key = { index: Int -> "trailing_$index" }) { index: Int ->
                    run {
                        fragment.renderMessageItemFor(
                            get(index),
                            index == 0,
                            index == size - 1,
                            index != size - 1,
                            badgeCount.value.toInt()
                        )
                    }
                }
            }
        }
    } else {
        // The empty-state column is centered in the full available size.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Image(painter = painterResource(com.rendavel.chat.R.drawable.C), contentDescription = "empty")
                Spacer(modifier = Modifier.height(dimensionResource(com.rendavel.chat.R.dimen.g)))
                Text(
                    text = stringResource(com.rendavel.chat.R.string.s0),
                    color = colorResource(com.rendavel.chat.R.color.g),
                    fontSize = 14.sp,
                    )
            }
        }
    }
}
