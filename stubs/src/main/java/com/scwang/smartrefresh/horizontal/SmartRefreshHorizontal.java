package com.scwang.smartrefresh.horizontal;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;

/**
 * Stand-in for SmartRefreshHorizontal 1.x (not served by the registry): the same layout laid out
 * horizontally, with default creators of its own.
 */
public class SmartRefreshHorizontal extends SmartRefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshHorizontal(Context context) {
        super(context, headerCreator, footerCreator);
        setOrientation(HORIZONTAL);
    }
}
