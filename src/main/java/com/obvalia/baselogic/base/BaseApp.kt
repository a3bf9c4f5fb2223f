package com.obvalia.baselogic.base

import android.app.Application
import android.content.Context
import com.obvalia.baselogic.social.wechat.OpenWeChatApp
import com.rendavel.app.common.BaseApplication

/**
 * The running app as the rest of the code sees it: its application and the settings the
 * application gives at start.
 */
class BaseApp(val application: BaseApplication) {
    var appMode = 0
    var openWeChatApp: OpenWeChatApp? = null

    init {
        instance = this
    }

    /**
     * The flavour this build was made as: the application's product name.
     */
    fun buildFlavor(): String = application.productName

    companion object {
        private lateinit var instance: BaseApp

        @JvmStatic
        fun instance(): BaseApp = instance

        @JvmStatic
        fun application(): Application = instance.application

        @JvmStatic
        fun getContext(): Context = instance.application
    }
}
