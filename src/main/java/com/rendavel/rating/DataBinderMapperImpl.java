package com.rendavel.rating;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.rating.databinding.FragmentRatingSingleClassBinding;

/**
 * The data-binding mapper of the rating module: it binds the rating page's layout, and answers as
 * the library's own mapper does for everything else.
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_rating_single_class) {
            return new FragmentRatingSingleClassBinding(component, view);
        }
        return super.getDataBinder(component, view, layoutId);
    }
}
