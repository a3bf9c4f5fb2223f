/*
 * Application class that supplies app-specific values to BaseApplication: icons, logos, the splash
 * and main activities, router paths for main and login, product name, app key and the domestic
 * flag. Its onCreate runs the base setup first. It then installs Lottie-based default headers and
 * footers for both pull-to-refresh libraries and starts BuiredToolsManager with the current
 * account and device ids. Finally it sets the global UI style and, when a BaseApp is present, sets
 * the app mode and WeChat settings.
 */
package com.rendavel.training;

import cn.htjyb.ui.widget.pulltorefresh.PullToRefreshBase;

import com.rendavel.app.common.BaseApplication;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.base.IBaseRoute;
import com.obvalia.baselogic.base.UIStyleController;
import com.obvalia.baselogic.social.wechat.OpenWeChatApp;
import com.obvalia.buiredtools.BuiredToolsManager;
import com.obvalia.talk.baseui.widgets.HorRefreshLottieHeader;
import com.obvalia.talk.baseui.widgets.LottieLoadingLayout;
import com.obvalia.talk.baseui.widgets.RefreshLottieHeader;
import com.obvalia.utils.AppInstanceHelper;

/**
 * Application的子类
 */

public class ApplicationLike extends BaseApplication {

    @Override
    public int getAppIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public int getLogo() {
        return R.drawable.logo;
    }

    @Override
    public int getExtraFlags() {
        return 0;
    }

    /**
     * Returns a new anonymous route on each call. Activities are named by fully qualified
     * class-name strings and the main and login screens by router paths; the extra activity is an
     * empty string.
     */
    @Override
    public IBaseRoute getRoute() {
        return new IBaseRoute() {
            @Override
            public String getSplashActivity() {
                return "com.rendavel.main.junior.JuniorSplashActivity";
            }

            @Override
            public String getMainActivity() {
                return "com.rendavel.main.junior.JuniorMainPortraitActivity";
            }

            @Override
            public String getExtraActivity() {
                return "";
            }

            @Override
            public String getMainRoute() {
                return "/main/junior/activity/portrait";
            }

            @Override
            public String getLoginRoute() {
                return "/login/junior/enter";
            }
        };
    }

    /**
     * The notification icon reuses the small launcher icon.
     */
    @Override
    public int getNotificationIcon() {
        return getSmallIcon();
    }

    @Override
    public int getSmallIcon() {
        return R.mipmap.ic_launcher_small;
    }

    @Override
    public int getSplashLogo() {
        return R.drawable.splash_logo;
    }

    @Override
    public int getAppType() {
        return 34;
    }

    @Override
    public String getProductName() {
        return "palfih-cn";
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public boolean isDomestic() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These creators are static defaults, so setting them here affects every refresh view
        // built afterwards.
        PullToRefreshBase.setDefaultPullToRefreshHeaderCreator(LottieLoadingLayout::new);

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, mode) -> {
            return new RefreshLottieHeader(context);
        });

        // The footer uses the same vertical header class as the header.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, mode) -> {
            return new RefreshLottieHeader(context);
        });


        // Horizontal refresh layouts use HorRefreshLottieHeader for both header and footer.
        SmartRefreshHorizontal.setDefaultRefreshHeaderCreator((context, refreshLayout) -> {
            return new HorRefreshLottieHeader(context);
        });

        SmartRefreshHorizontal.setDefaultRefreshFooterCreator((context, refreshLayout) -> {
            return new HorRefreshLottieHeader(context);
        });

        // User id, device id and token are read once, at launch.
        BuiredToolsManager.getInstance().init(
                AccountImpl.instance().getUserId(),
                AppInstanceHelper.getInstance().getDeviceId(),
                AccountImpl.instance().getToken()
        );

        UIStyleController.Companion.setStyleType(7);

        BaseApp baseApp = getBaseApp();
        // getBaseApp may return null, and then app mode and WeChat settings are skipped.
        if (baseApp != null) {
            baseApp.setAppMode(1);
            // Arguments are the WeChat app id, app secret and template id, in that order.
            baseApp.setOpenWeChatApp(new OpenWeChatApp("YOUR_WECHAT_APP_ID",
                    "YOUR_WECHAT_APP_SECRET", "YOUR_WECHAT_TEMPLATE_ID"));
        }
    }
}
