package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.x: told when the content is pulled up to load more. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout layout);
}
