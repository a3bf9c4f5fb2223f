package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served by the registry): the app-wide default header and
 * footer creators, and a vertical layout that puts the views they create at its two ends.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, headerCreator, footerCreator);
    }

    protected SmartRefreshLayout(Context context, DefaultRefreshHeaderCreator header,
                                 DefaultRefreshFooterCreator footer) {
        super(context);
        setOrientation(VERTICAL);
        if (header != null) {
            addView(header.createRefreshHeader(context, this).getView());
        }
        if (footer != null) {
            addView(footer.createRefreshFooter(context, this).getView());
        }
    }
}
