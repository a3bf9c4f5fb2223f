/*
 * Draws the action buttons for one chat row: a pin toggle and a delete button, each a fixed-size
 * coloured box with a centered bold label. Clicks call the shared ChatManager singleton directly
 * rather than going through the fragment. After the action, the click sets the caller-supplied
 * state to true, which is the only way this class reports back. Rows flagged as tips get no
 * buttons at all.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager

import com.rendavel.chat.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class MessageItemSwipeActions(
    private val isTip: Boolean,
    private val info: ChatInfo,
    private val fragment: MessageComposeFragment,
    private val state: MutableState<Boolean>
) {

    @Composable
    fun BoxScope.composeSwipeActions() {
        // Tip rows render nothing here, leaving the surrounding box empty.
        if (!isTip) {
            Row(
                Modifier,
            ) {
                // Chats the manager reports as excluded get only the delete button, and the pin
                // toggle is skipped.
                if (!ChatManager.getInstance().isExcluded(info.chatId)) {
                    //置顶
                    Box(
                        Modifier
                            .size(dimensionResource(id = R.dimen.r))
                            .background(colorResource(id = R.color.m))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {
                                // The toggle reads isTop at click time. A pinned chat is unpinned
                                // and shows one toast, and an unpinned chat is pinned and shows
                                // the other. If the fragment has no context, getString is skipped
                                // and null is passed to the toast.
                                if (info.isTop) {
                                    ChatManager.getInstance().unsetTop(info)
                                    RendavelToastUtils.showToast(fragment.context?.getString(R.string.f))
                                } else {
                                    ChatManager.getInstance().setTop(info)
                                    RendavelToastUtils.showToast(fragment.context?.getString(R.string.V0))
                                }
                                // Set after either branch so the owner learns an action ran;
                                // nothing here resets it to false.
                                state.value = true
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label picks its string from the same isTop value the click handler
                        // reads, so label and action stay in step while info is current.
                        Text(
                            fontWeight = FontWeight.Bold,
                            text = stringResource(id = if (info.isTop) R.string.e else R.string.U0),
                            color = colorResource(id = R.color.w),
                            fontSize = 15.sp,
                        )
                    }
                }
                // The delete button appears on every non-tip row, whether or not the chat is
                // excluded.
                Box(
                    Modifier
                        .size(dimensionResource(id = R.dimen.r))
                        .background(colorResource(id = R.color.l))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {
                            // Deletion runs at once with no confirmation, then raises the state
                            // flag exactly as the pin toggle does.
                            ChatManager.getInstance().deleteChat(info)
                            state.value = true
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        fontWeight = FontWeight.Bold,
                        text = stringResource(id = R.string.u),
                        color = colorResource(id = R.color.w),
                        fontSize = 15.sp,
                    )
                }
            }
        }
    }
}
