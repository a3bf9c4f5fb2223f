package com.obvalia.baselogic.constants

import com.obvalia.utils.storage.AppKeyValueStore

/**
 * Values the app keeps on the device between runs.
 */
object BaseSPConstants {
    private const val SPLASH_IMAGE_URL = "splash_image_url"

    /** The splash picture last fetched; null before the first. */
    @JvmStatic
    fun getSplashImageUrl(): String? = AppKeyValueStore.getString(SPLASH_IMAGE_URL)

    @JvmStatic
    fun setSplashImageUrl(url: String) = AppKeyValueStore.putString(SPLASH_IMAGE_URL, url)
}
