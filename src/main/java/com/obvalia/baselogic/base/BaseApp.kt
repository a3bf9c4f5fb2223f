package com.obvalia.baselogic.base

import android.app.Application
import android.content.Context
import com.obvalia.baselogic.social.wechat.OpenWeChatApp
import com.obvalia.utils.ContextUtil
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

        /** Whether this build is the teachers' app, by the setting `app_kind`. */
        @JvmStatic
        fun isTeacherApp(): Boolean = ContextUtil.setting("app_kind") == "teacher"

        /** Whether this build is the students' app, by the setting `app_kind`. */
        @JvmStatic
        fun isStudentApp(): Boolean = ContextUtil.setting("app_kind") == "student"

        /** Whether a lesson rating shows when it was given, by the setting `shows_rating_time`. */
        @JvmStatic
        fun showsRatingTime(): Boolean = ContextUtil.setting("shows_rating_time") == "true"

        /** Whether this build is the junior line of the app, by the setting `junior`. */
        @JvmStatic
        fun isJuniorApp(): Boolean = ContextUtil.setting("junior") == "true"

        /** Whether this build runs with lighter effects, by the setting `lite_mode`. */
        @JvmStatic
        fun isLiteMode(): Boolean = ContextUtil.setting("lite_mode") == "true"

        /** Whether this build is the servicers' app, by the setting `app_kind`. */
        @JvmStatic
        fun isServicerApp(): Boolean = ContextUtil.setting("app_kind") == "servicer"
    }
}
