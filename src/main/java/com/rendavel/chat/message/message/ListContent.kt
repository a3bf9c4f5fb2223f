package com.rendavel.chat.message.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import cn.weldalor.im.chat.ChatInfo

/** A conversation of the messages tab. */
typealias MessageConversation = ChatInfo

/**
 * The conversations in two sections: the pinned ones, then the rest.
 */
@Composable
fun ListContent(itemsState: State<List<MessageConversation>>, fragment: MessageComposeFragment, unreadState: State<Int>,
                isRefreshing: State<Boolean>) {
    val pinned = remember { derivedStateOf { itemsState.value.filter { it.isTop } } }
    val others = remember { derivedStateOf { itemsState.value.filterNot { it.isTop } } }
    MessageListContent(pinned, fragment, unreadState, others)
}
