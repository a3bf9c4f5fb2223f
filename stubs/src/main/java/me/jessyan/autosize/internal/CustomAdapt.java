package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize (not served by the registry): a screen that names its own design
 * size, as the width or the height in dp.
 */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
