/*
 * Lays the layout out as a plain vertical LinearLayout. The header and footer stay hidden and
 * appear only after a pull is released, whereas in the library they follow the finger.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served by the registry): the app-wide default header and
 * footer creators, and a vertical layout with the header above its content and the footer below.
 * Pulling the content down at its top refreshes, pulling it up at its end loads more, each while
 * enabled; the header or footer shows until the work is finished.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private View header;
    private View footer;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;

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
            this.header = header.createRefreshHeader(context, this).getView();
            this.header.setVisibility(GONE);
            addView(this.header);
        }
        if (footer != null) {
            this.footer = footer.createRefreshFooter(context, this).getView();
            this.footer.setVisibility(GONE);
            addView(this.footer);
        }
    }

    /** Puts the content between the header and the footer. */
    public void setContent(View content) {
        addView(content, header == null ? 0 : 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Hides the header at once in this stub, where the library animates it away.
     */
    public void finishRefresh() {
        show(header, false);
    }

    public void finishLoadMore() {
        show(footer, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float pulled = event.getY() - downY;
            View content = getChildAt(header == null ? 0 : 1);
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Any release past the touch slop triggers here, not a drag past the header's height
            // as in the library.
            if (pulled > slop && enableRefresh && refreshListener != null && !content.canScrollVertically(-1)) {
                show(header, true);
                refreshListener.onRefresh(this);
            } else if (-pulled > slop && enableLoadMore && loadMoreListener != null && !content.canScrollVertically(1)) {
                show(footer, true);
                loadMoreListener.onLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
