package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Stand-in for SmartRefreshLayout 1.x: a header gives the view the layout shows. */
public interface RefreshHeader {
    View getView();
}
