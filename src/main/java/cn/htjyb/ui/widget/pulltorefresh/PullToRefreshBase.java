package cn.htjyb.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A list that is pulled down to refresh; its header comes from the app-wide creator.
 */
public class PullToRefreshBase extends LinearLayout {
    private static HeaderCreator headerCreator;

    /**
     * Makes the header view shown while a list refreshes.
     */
    public interface HeaderCreator {
        View create(Context context);
    }

    public static void setDefaultPullToRefreshHeaderCreator(HeaderCreator creator) {
        headerCreator = creator;
    }

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        if (headerCreator != null) {
            addView(headerCreator.create(context));
        }
    }
}
