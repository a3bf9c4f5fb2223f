package cn.htjyb.ui.widget.queryview.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list laid out from top to bottom.
 */
public class LinearRecycleView extends RecyclerView {
    public LinearRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
