/*
 * Puts a LinearRecycleView inside a SmartRefreshLayout, both built in the constructor. The
 * layout's refresh and load-more events are passed to one listener, which gets this view back.
 * Callers reach the list through getRefreshableView and the layout through getRefreshView.
 */
package cn.htjyb.ui.widget.queryview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * A list inside a refresh layout: pulling it down asks for what came before, pulling it up for
 * what comes after.
 */
public class BaseRefreshRecyclerView<T extends RecyclerView> extends FrameLayout {
    public interface OnRefreshListener<T extends RecyclerView> {
        void onPullDownToRefresh(BaseRefreshRecyclerView<?> refreshView);

        void onPullUpToRefresh(BaseRefreshRecyclerView<?> refreshView);
    }

    private final SmartRefreshLayout refreshView;
    private final T refreshableView;

    @SuppressWarnings("unchecked")
    public BaseRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshView = new SmartRefreshLayout(context);
        // The unchecked cast holds only when T is LinearRecycleView or a supertype of it.
        refreshableView = (T) new LinearRecycleView(context);
        refreshView.setContent(refreshableView);
        addView(refreshView);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public SmartRefreshLayout getRefreshView() {
        return refreshView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Each call sets both handlers again, so a single listener serves both pull directions.
        refreshView.setOnRefreshListener(layout -> listener.onPullDownToRefresh(this));
        refreshView.setOnLoadMoreListener(layout -> listener.onPullUpToRefresh(this));
    }
}
