package com.campusboy.autoinit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.campusboy.autoinit.interfaces.IAutoInitializer;

import java.util.ServiceLoader;

/**
 * Stand-in for the auto-init library (not served by the registry). Its build plugin collected the
 * initializers; here they are listed as services in META-INF/services. Each runs preInitialize at
 * once and delayInitialize once the main thread is free.
 */
public final class AutoInitialize {
    public static void init(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        for (IAutoInitializer initializer : ServiceLoader.load(IAutoInitializer.class,
                AutoInitialize.class.getClassLoader())) {
            initializer.preInitialize(context);
            main.post(() -> initializer.delayInitialize(context));
        }
    }
}
