package cn.htjyb.ui;

import android.widget.BaseAdapter;

/**
 * An adapter over a list of items of one type.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
}
