/*
 * Builds list keys as "bottom_<type value>_<chatId>", so a chat keeps its key when rows move or
 * the list changes around it.
 */
package com.rendavel.chat.message.message

import cn.weldalor.im.chat.ChatInfo

object BottomItemKey {
    /**
     * 生成 bottom 列表项的唯一 key
     */
    fun bottomItemKey(index: Int, item: ChatInfo): Any {
        return "bottom_${item.chatType.value()}_${item.chatId}"
    }
}
