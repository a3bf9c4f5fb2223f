// Stand-in for AndroidAutoSize (me.jessyan:autosize), which the registry does not serve.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Stand-in for AndroidAutoSize (not served by the registry): sets a screen's density so that its
 * design size (a width or a height in dp) fills the display, and gives the system's back.
 */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /**
     * Sets the density so that the adapted side of the display is {@code getSizeInDp()} dp: density
     * and scaled density are that side in pixels over the size, and the dpi is 160 times that.
     */
    public static void autoConvertDensityOfCustomAdapt(Resources resources, CustomAdapt adapt) {
        float sizeInDp = adapt.getSizeInDp();
        if (resources == null || sizeInDp <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = (adapt.isBaseOnWidth() ? metrics.widthPixels : metrics.heightPixels) / sizeInDp;
        apply(metrics, density, density, (int) (density * DisplayMetrics.DENSITY_DEFAULT));
    }

    /** Gives the resources the system's density back. */
    public static void cancelAdapt(Resources resources) {
        if (resources == null) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        apply(resources.getDisplayMetrics(), system.density, system.scaledDensity, system.densityDpi);
    }

    private static void apply(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
