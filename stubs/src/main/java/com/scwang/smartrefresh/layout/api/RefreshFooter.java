package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Stand-in for SmartRefreshLayout 1.x: a footer gives the view the layout shows. */
public interface RefreshFooter {
    View getView();
}
