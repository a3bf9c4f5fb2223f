package cn.htjyb

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Reads the app's resources.
 */
object ResourcesUtils {
    /** The dimension [dimenRes] in pixels. */
    @JvmStatic
    fun getDimension(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)

    /** The colour [colorRes] as ARGB. */
    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
