package com.campusboy.autoinit.interfaces;

import android.content.Context;

/** Stand-in for the auto-init library (not served by the registry): one module's start-up work. */
public interface IAutoInitializer {
    void preInitialize(Context context);

    void delayInitialize(Context context);
}
