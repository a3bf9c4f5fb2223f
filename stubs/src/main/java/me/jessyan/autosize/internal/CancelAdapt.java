// Stand-in for AndroidAutoSize (me.jessyan:autosize), which the registry does not serve.
package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize (not served by the registry): marks a screen that keeps the
 * system's density.
 */
public interface CancelAdapt {
}
