package com.obvalia.image.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.obvalia.utils.ContextUtil
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads pictures from the network into image views.
 */
object ImageLoadUtil {
    /** Shows pictures in views: the latest asked for each view wins, and "" clears it. */
    class Loader {
        private val executor = Executors.newFixedThreadPool(2)
        private val main = Handler(Looper.getMainLooper())

        fun displayImage(url: String, view: ImageView) {
            view.tag = url
            view.setImageDrawable(null)
            if (url.isEmpty()) {
                return
            }
            loadImage(url) { _, bitmap, _ ->
                if (view.tag == url) {
                    view.setImageBitmap(bitmap)
                }
            }
        }

        /** Shows the picture cut to a circle, and [placeholder] until it has come. */
        fun displayCircleImage(url: String?, view: ImageView, placeholder: Int) {
            view.tag = url
            view.setImageResource(placeholder)
            if (url.isNullOrEmpty()) {
                return
            }
            loadImage(url) { loaded, bitmap, _ ->
                if (loaded && view.tag == url) {
                    view.setImageDrawable(RoundedBitmapDrawableFactory.create(view.resources, bitmap).apply { isCircular = true })
                }
            }
        }

        /** Where the picture at [url] is kept once [loadImage] has loaded it. */
        fun getCachePath(url: String): String =
            File(ContextUtil.getContext().cacheDir, "images/" + url.hashCode().toUInt()).path

        /** Loads the picture and keeps it; [onLoaded] gets whether it loaded, the picture, and its URL. */
        fun loadImage(url: String, onLoaded: (Boolean, Bitmap?, String?) -> Unit) {
            executor.execute {
                val bytes = runCatching { URL(url).openStream().use { it.readBytes() } }.getOrNull()
                val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                if (bitmap != null) {
                    File(getCachePath(url)).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                }
                main.post { onLoaded(bitmap != null, bitmap, url) }
            }
        }
    }

    /** The app's loader. */
    val loader = Loader()

    /** The app's loader; as [loader]. */
    @JvmStatic
    fun imageLoader(): Loader = loader

    /** The app's loader; as [loader]. */
    @JvmStatic
    fun getInstance(): Loader = loader
}
