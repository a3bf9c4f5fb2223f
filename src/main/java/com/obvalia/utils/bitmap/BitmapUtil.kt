package com.obvalia.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object BitmapUtil {
    /** The longest side, in pixels, of a picture that is sent. */
    const val DEFAULT_MAX_SIZE = 1280

    /**
     * Writes the picture at [src] to [dst] as a JPEG whose longest side is at most [maxSize];
     * false when it can't be read or written.
     */
    @JvmStatic
    fun compress(src: File, dst: File, maxSize: Int): Boolean {
        val bitmap = BitmapFactory.decodeFile(src.path) ?: return false
        val scale = maxOf(1f, maxOf(bitmap.width, bitmap.height) / maxSize.toFloat())
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width / scale).toInt().coerceAtLeast(1),
            (bitmap.height / scale).toInt().coerceAtLeast(1), true)
        return runCatching { dst.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) } }
            .getOrDefault(false)
    }
}
