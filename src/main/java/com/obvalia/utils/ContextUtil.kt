package com.obvalia.utils

import android.content.Context
import android.content.pm.PackageManager
import com.obvalia.baselogic.base.BaseApp

object ContextUtil {
    @JvmStatic
    fun getContext(): Context = BaseApp.instance().application

    /**
     * A setting of this build, from the manifest's meta-data; "" when it is not set.
     */
    @JvmStatic
    fun setting(name: String): String = getContext().run {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }?.get(name)?.toString() ?: ""
}
