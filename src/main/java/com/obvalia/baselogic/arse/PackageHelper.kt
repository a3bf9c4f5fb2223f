package com.obvalia.baselogic.arse

import com.obvalia.utils.ContextUtil

/**
 * The package as it was built: its distribution channel is the setting `channel`.
 */
class PackageHelper private constructor() {
    fun channel(): String = ContextUtil.setting("channel")

    companion object {
        private val instance = PackageHelper()

        @JvmStatic
        fun instance() = instance
    }
}
