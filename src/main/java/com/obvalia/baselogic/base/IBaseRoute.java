package com.obvalia.baselogic.base;

/**
 * The screens an app is built from, by class name or route path.
 */
public interface IBaseRoute {
    String getSplashActivity();

    String getMainActivity();

    String getExtraActivity();

    String getMainRoute();

    String getLoginRoute();
}
