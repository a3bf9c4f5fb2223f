package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * The loading animation as the header or footer of a refresh layout.
 */
open class RefreshLottieHeader(context: Context) : LottieLoadingLayout(context), RefreshHeader, RefreshFooter {
    override fun getView(): View = this
}
