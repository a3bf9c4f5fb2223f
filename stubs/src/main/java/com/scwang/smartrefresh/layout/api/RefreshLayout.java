package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.x: the layout handed to the creators. */
public interface RefreshLayout {
}
