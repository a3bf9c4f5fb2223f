package com.obvalia.utils.storage

import com.obvalia.utils.ContextUtil

object AppStoragePaths {
    /**
     * The folder for files made on the way, ending with a separator.
     */
    @JvmStatic
    fun getTempDir(): String = ContextUtil.getContext().cacheDir.path + "/"

    /**
     * The folder for voice messages, ending with a separator.
     */
    @JvmStatic
    fun voiceDir(): String = java.io.File(ContextUtil.getContext().filesDir, "voice").apply { mkdirs() }.path + "/"
}
