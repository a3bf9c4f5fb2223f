package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's route groups, as arouter-compiler would write them. The compiler can't run in this
 * build: it needs the support library's Fragment, and it knows no androidx Fragment.
 */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        for (String group : new String[]{"advertise", "app", "app_common", "base", "baseui", "junior", "junior_afterclass", "main", "media", "message", "onlineclass", "pay", "rating", "rendavel_settings", "sdk_init", "webview", "zego"}) {
            routes.put(group, ARouter$$Group$$app.class);
        }
    }
}
