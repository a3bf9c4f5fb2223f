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
