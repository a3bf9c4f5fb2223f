package com.obvalia.baselogic.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * A part of a screen laid out from [getLayoutResId] through data binding. Once its view is made it
 * takes its data, and sets up its views only when there is some.
 */
abstract class BaseFragment<B : ViewDataBinding> : Fragment() {
    protected lateinit var dataBindingView: B
    private var destroyed = false

    protected abstract fun getLayoutResId(): Int

    protected abstract fun initData(): Boolean

    protected abstract fun initViews()

    fun isDestroy(): Boolean = destroyed

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dataBindingView = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)
        return dataBindingView.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initData()) {
            initViews()
        }
    }

    override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }
}
