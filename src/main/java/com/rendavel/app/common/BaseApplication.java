package com.rendavel.app.common;

import android.app.Application;

import com.campusboy.autoinit.api.AutoInitialize;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.base.IBaseRoute;
import com.obvalia.talk.baseservice.route.RouterConstants;

/**
 * The app's process: it answers its identity through the getters below, makes the {@link BaseApp}
 * the rest of the app asks for, registers the route tables and runs the modules' start-up config.
 * The launcher named by {@link #getRoute()} then opens the main route.
 */
public abstract class BaseApplication extends Application {
    private BaseApp baseApp;

    public abstract int getAppIcon();

    public abstract int getLogo();

    public abstract int getExtraFlags();

    public abstract IBaseRoute getRoute();

    public abstract int getNotificationIcon();

    public abstract int getSmallIcon();

    public abstract int getSplashLogo();

    public abstract int getAppType();

    public abstract String getProductName();

    public abstract String getAppKey();

    public abstract boolean isDomestic();

    public BaseApp getBaseApp() {
        return baseApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApp = new BaseApp(this);
        RouterConstants.INSTANCE.init(this);
        AutoInitialize.init(this);
    }
}
