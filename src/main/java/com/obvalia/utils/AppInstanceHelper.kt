package com.obvalia.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.obvalia.baselogic.arse.PackageHelper

/**
 * Facts about this installed app.
 */
class AppInstanceHelper private constructor() {
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(ContextUtil.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun packageChannel(): String = PackageHelper.instance().channel()

    /**
     * The flavours of this build, by the comma-separated setting `flavors`; none for the domestic
     * app.
     */
    private fun hasFlavor(name: String) = name in ContextUtil.setting("flavors").split(",")

    fun isOverseasApp() = hasFlavor("overseas")

    fun isGlobalApp() = hasFlavor("global")

    fun isSoutheastAsiaApp() = hasFlavor("southeast_asia")

    fun isTaiwanApp() = hasFlavor("taiwan")

    fun isJapanApp() = hasFlavor("japan")

    fun isEnglishApp() = hasFlavor("english")

    fun isFeedbackApp() = hasFlavor("feedback")

    companion object {
        private val instance = AppInstanceHelper()

        @JvmStatic
        fun instance() = instance

        @JvmStatic
        fun getInstance() = instance

        /**
         * Whether this build is the students' app, by the setting `app_kind`.
         */
        @JvmStatic
        fun isStudentApp(): Boolean = ContextUtil.setting("app_kind") == "student"
    }
}
