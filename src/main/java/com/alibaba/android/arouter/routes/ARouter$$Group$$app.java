/*
 * Fills the route table ARouter passes in, keyed by path, with each app destination and its route
 * type. loadInto hands each entry to put, which builds the RouteMeta and takes the group from the
 * path. ARouter$$Root$$app maps every group name to this one class, so loading any group puts
 * every route here into the table, not only that group's.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Every @Route of the app, as arouter-compiler would write them (see ARouter$$Root$$app).
 */
public class ARouter$$Group$$app implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Each path's first segment is its group. Every segment used here is among the names
        // ARouter$$Root$$app lists, and a route under a new first segment keeps that match only if
        // the name is added there too. Paths are the map keys, so a second put with an existing
        // path would replace the earlier entry; all paths here differ.
        put(atlas, RouteType.PROVIDER, cn.obvalia.common.advertise.AdvertiseServiceImpl.class, "/advertise/service/getposter");
        put(atlas, RouteType.PROVIDER, com.rendavel.training.config.WebClientTransfer.class, "/app/web/open/in/browser");
        put(atlas, RouteType.PROVIDER, com.rendavel.app.common.OpenActivityServiceImpl.class, "/app_common/service/open/activity");
        put(atlas, RouteType.PROVIDER, com.rendavel.profile.ProfileServiceImpl.class, "/app_common/service/profile");
        put(atlas, RouteType.PROVIDER, cn.obvalia.junior.afterclass.provider.OpenRatingByOrderServiceImpl.class, "/junior_afterclass/service/open_rating_by_order");
        put(atlas, RouteType.PROVIDER, cn.obvalia.junior.afterclass.provider.ShowEnjoySetsServiceImpl.class, "/junior_afterclass/service/show_enjoy_sets");
        put(atlas, RouteType.PROVIDER, cn.obvalia.junior.afterclass.provider.StudyDiaryShareServiceImpl.class, "/junior_afterclass/service/class/report/share");
        put(atlas, RouteType.ACTIVITY, com.rendavel.classroom.newroom.ClassRoomHomeworkActivity.class, "/onlineclass/classroom/homework");
        put(atlas, RouteType.ACTIVITY, com.rendavel.classroom.newroom.ClassRoomAiActivity.class, "/onlineclass/classroom/ai");
        put(atlas, RouteType.PROVIDER, com.rendavel.rtc.zego.service.ZegoEngineProvider.class, "/zego/rtc/engine/provider");
        put(atlas, RouteType.ACTIVITY, com.rendavel.rating.student.RatingSingleClassActivity.class, "/rating/student/single_class");
        // This fragment and the activity above are separate entries, even though this path extends
        // the activity's path.
        put(atlas, RouteType.FRAGMENT, com.rendavel.rating.student.RatingSingleClassFragment.class, "/rating/student/single_class/outer");
        put(atlas, RouteType.ACTIVITY, com.obvalia.settings.TranslateLanguageActivity.class, "/rendavel_settings/trans/language");
        put(atlas, RouteType.PROVIDER, com.obvalia.baselogic.call.MobilePhoneProvider.class, "/base/call/mobilephone");
        put(atlas, RouteType.PROVIDER, com.obvalia.talk.baseui.push.ThirdPushServiceImpl.class, "/baseui/third/push/service");
        put(atlas, RouteType.FRAGMENT, com.rendavel.home.training.TrainingHomeFragment.class, "/junior/fragment/traininghome");
        put(atlas, RouteType.ACTIVITY, com.rendavel.main.junior.JuniorMainPortraitActivity.class, "/main/junior/activity/portrait");
        put(atlas, RouteType.ACTIVITY, com.rendavel.chat.message.ChatActivity.class, "/message/activity/chat");
        put(atlas, RouteType.ACTIVITY, com.rendavel.chat.groupannouncement.GroupAnnouncementDetailActivity.class, "/message/activity/group/announcement/detail");
        put(atlas, RouteType.ACTIVITY, com.rendavel.media.VideoPlayActivity.class, "/media/video/play");
        put(atlas, RouteType.ACTIVITY, com.obvalia.pay.TransferDetailActivity.class, "/pay/transfer/detail/activity");
        put(atlas, RouteType.ACTIVITY, com.obvalia.web.WebViewActivity.class, "/webview/web/webview");
        put(atlas, RouteType.PROVIDER, com.obvalia.pay.WeChatPayEntryServiceImpl.class, "/pay/service/wechat/entry");
        put(atlas, RouteType.PROVIDER, com.obvalia.pay.CouponMessageServiceImpl.class, "/pay/service/coupon/message");
        put(atlas, RouteType.PROVIDER, com.rendavel.sdk_init.BuglyInitProvider.class, "/sdk_init/init/bugly");
        put(atlas, RouteType.PROVIDER, com.rendavel.sdk_init.TbsInitProvider.class, "/sdk_init/init/tbs");
        put(atlas, RouteType.PROVIDER, com.rendavel.sdk_init.UmengInitProvider.class, "/sdk_init/init/umeng");
    }

    /**
     * The group is taken from the path, not the class's package, so "/app/web/open/in/browser"
     * lands in "app" although its class is under training.
     */
    private static void put(Map<String, RouteMeta> atlas, RouteType type, Class<?> destination, String path) {
        // A path starting with "/" splits first into an empty string, so index 1 is the first real
        // segment: "/sdk_init/init/bugly" gives "", "sdk_init", "init", "bugly" and the group
        // "sdk_init". A path without the leading slash would yield its second segment instead.
        atlas.put(path, RouteMeta.build(type, destination, path, path.split("/")[1], null, -1, Integer.MIN_VALUE));
    }
}
