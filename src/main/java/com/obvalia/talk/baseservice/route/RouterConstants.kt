package com.obvalia.talk.baseservice.route

import android.app.Activity
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.Consts
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.service.RendaVelProvider

object RouterConstants {
    /**
     * Whether links ([navigateTo]: ads, posters, pushes) open; a screen that must not be left (the
     * classroom) turns this off while it is open. Routes the screen opens itself still open.
     */
    @Volatile
    private var routingOn = true

    fun setRouteEnabled(enabled: Boolean) {
        routingOn = enabled
    }

    /**
     * Starts ARouter with the app's route tables. ARouter reads the table names from its cache;
     * writing them there for this version is the job ARouter's build plugin does elsewhere.
     */
    fun init(app: Application) {
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        val tables = listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Interceptors\$\$app")
        app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
            .putStringSet(Consts.AROUTER_SP_KEY_MAP, tables.map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }.toSet())
            .putString(Consts.LAST_VERSION_NAME, info.versionName)
            .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
            .commit()
        ARouter.init(app)
    }

    /**
     * Runs the provider route at [path] with the action named by the "method" parameter;
     * a path that is no provider gives a failed result.
     */
    fun navigate(activity: Activity?, path: String, param: Param): RouteResult {
        val provider = ARouter.getInstance().build(path).navigation() as? RendaVelProvider
            ?: return RouteResult(false)
        provider.method = param.getString("method", "")
        provider.parseData(param)
        return provider.startService(activity)
    }

    /**
     * Opens the screen at [path] with the parameters as its extras.
     */
    fun openActivity(activity: Activity?, path: String, param: Param) {
        val postcard = ARouter.getInstance().build(path)
        param.forEach { (key, value) ->
            when (value) {
                is java.io.Serializable -> postcard.withSerializable(key, value)
                else -> postcard.withString(key, value?.toString())
            }
        }
        postcard.navigation(activity)
    }

    /**
     * Opens [url]: a route of the app, or else a web page in the app's web view. Nothing opens
     * while links are disabled.
     */
    fun navigateTo(activity: Activity?, url: String?) {
        if (url.isNullOrEmpty() || !routingOn) return
        if (url.startsWith("/")) ARouter.getInstance().build(url).navigation(activity)
        else ARouter.getInstance().build("/webview/web/webview").withString("url", url).navigation(activity)
    }

    /**
     * Opens [route] with the parameters: a provider route runs as [navigate] runs it, another
     * route of the app opens as [openActivity] opens it, and anything else as [navigateTo].
     */
    fun openRoute(activity: Activity?, route: String?, param: Param) {
        if (route.isNullOrEmpty() || !route.startsWith("/")) return navigateTo(activity, route)
        val postcard = ARouter.getInstance().build(route)
        val known = runCatching { LogisticsCenter.completion(postcard) }.isSuccess
        if (known && postcard.type == RouteType.PROVIDER) navigate(activity, route, param) else openActivity(activity, route, param)
    }
}
