package com.obvalia.baselogic.social

import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

/**
 * The types of the events that report WeChat's answers to whoever asked: each event's data is
 * WeChat's response.
 */
enum class SocialEventType {
    kShareResult,
    kWeChatAuth,
    kWeChatBind,
    kWeChatLogin,
    kMiniProgram,
    kSubscribeMessage,
    kWeChatPayResult;

    fun post(response: Any) {
        EventBus.getDefault().post(Event(this).apply { data = response })
    }
}
