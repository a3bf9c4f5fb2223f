/*
 * Builds list keys as "top_<type value>_<chatId>", distinct from the bottom key for the same chat.
 */
package com.rendavel.chat.message.message

import cn.weldalor.im.chat.ChatInfo

object TopItemKey {
    fun topItemKey(index: Int, item: ChatInfo): Any {
        return "top_${item.chatType.value()}_${item.chatId}"
    }
}
