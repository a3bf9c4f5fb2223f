/*
 * Declares an ARouter provider that handles a WeChat Intent and maps a pay status code to text.
 */
package com.obvalia.talk.baseservice.service

import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

interface WeChatPayEntryService: IProvider {

    fun handleWeChatIntent(intent: Intent)

    fun getPayStatusText(status: Int): String
}
