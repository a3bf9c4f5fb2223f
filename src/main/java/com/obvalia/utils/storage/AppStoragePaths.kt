package com.obvalia.utils.storage

import com.obvalia.utils.ContextUtil

object AppStoragePaths {
    /**
     * The folder for files made on the way, ending with a separator.
     */
    @JvmStatic
    fun getTempDir(): String = ContextUtil.getContext().cacheDir.path + "/"
}
