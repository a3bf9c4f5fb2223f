package com.obvalia.baselogic.activity

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.widgets.NavigationBar
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

/**
 * A screen laid out from [getLayoutResId] through data binding. It finds its views, takes its data
 * (closing when there is none), sets up its views and listeners, hears the app's events on the
 * main thread while it lives, and can watch the keyboard.
 */
abstract class BaseBindingActivity<VM : RendaVelViewModel, B : ViewDataBinding> : RendaVelBaseActivity() {
    protected lateinit var mBindingView: B
    protected var mNavBarNew: NavigationBar? = null
    protected var mIsKeyboardShowing = false

    abstract fun getLayoutResId(): Int

    open fun getViews() {}

    open fun initData(): Boolean = true

    open fun initViews() {}

    open fun registerListeners() {}

    open fun needMonitorKeyboard(): Boolean = false

    open fun onKeyboardStateChange(isShowing: Boolean) {
        mIsKeyboardShowing = isShowing
    }

    /** True when the screen took the back press itself. */
    open fun onBackNavigationRequested(): Boolean = false

    open fun onEventMainThread(event: Event) {}

    open fun onNavBarRightViewClick() {}

    fun isScreenLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Whether the screen's design size is its width (else its height). */
    open fun checkIsBaseOnWidth(): Boolean = true

    /** The design size of the screen, in dp. */
    open fun getBaseSizeInDP(): Float = 375f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBindingView = DataBindingUtil.setContentView(this, getLayoutResId())
        mNavBarNew = findViewById(R.id.nav_bar)
        mNavBarNew?.rightView?.setOnClickListener { onNavBarRightViewClick() }
        getViews()
        if (!initData()) {
            finish()
            return
        }
        initViews()
        registerListeners()
        EventBus.getDefault().register(this)
        if (needMonitorKeyboard()) {
            val root = window.decorView
            root.viewTreeObserver.addOnGlobalLayoutListener {
                val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
                val showing = root.height - visible.bottom > root.height / 4
                if (showing != mIsKeyboardShowing) {
                    onKeyboardStateChange(showing)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!onBackNavigationRequested()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
