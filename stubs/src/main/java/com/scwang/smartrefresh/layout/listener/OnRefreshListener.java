package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.x: told when the content is pulled down to refresh. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout layout);
}
