package com.obvalia.image.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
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
            executor.execute {
                val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                main.post {
                    if (view.tag == url) {
                        view.setImageBitmap(bitmap)
                    }
                }
            }
        }

        /** Loads the picture; [onLoaded] gets whether it loaded, the picture, and its URL. */
        fun loadImage(url: String, onLoaded: (Boolean, Bitmap?, String?) -> Unit) {
            executor.execute {
                val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                main.post { onLoaded(bitmap != null, bitmap, url) }
            }
        }
    }

    private val loader = Loader()

    /** The app's loader. */
    @JvmStatic
    fun b(): Loader = loader
}
