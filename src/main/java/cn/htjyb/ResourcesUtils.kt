package cn.htjyb

import android.content.Context

/**
 * Reads the app's resources.
 */
object ResourcesUtils {
    /** The dimension [dimenRes] in pixels. */
    @JvmStatic
    fun getDimension(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)
}
