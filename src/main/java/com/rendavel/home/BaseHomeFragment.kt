/*
 * Wraps each home tab's Compose content in a pull-to-refresh control. The fragment is on the event
 * bus from onCreate to onDestroy and calls loadData each time its view is made. A pull calls
 * refreshData. A subclass reports progress through getDataFinished: true stops the spinner, and
 * false shows a loading text over the content unless a pull is running.
 */
package com.rendavel.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event
import com.rendavel.home.common.viewmodel.HomepageOrderCardViewModel
import de.greenrobot.event.EventBus

/**
 * The base of the home tabs: a Compose page on the tab's background that loads its data once its
 * view is made, refreshes it when pulled, shows that it is loading, and hears the event bus.
 */
abstract class BaseHomeFragment : Fragment() {
    /**
     * The refresh control, its indicator and the LaunchedEffect all share this state, so clearing
     * isRefreshing here is what stops the spinner. It lives as long as the fragment, not just the
     * composition.
     */
    private val swipeState = SmartSwipeRefreshState()

    @Composable
    abstract fun HomepageContent()

    @Composable
    open fun getBackgroundColor(): Color = Color.White

    /** Whether the data has finished loading: false while it loads. */
    @Composable
    open fun getDataFinished(): State<Boolean?> = remember { mutableStateOf(true) }

    open fun loadData() {
    }

    /**
     * Unless overridden, a pull repeats loadData, and the spinner stops only when getDataFinished
     * reports true again.
     */
    open fun refreshData() {
        loadData()
    }

    /**
     * Gets each Event posted while the fragment is registered (from onCreate to onDestroy), even
     * while it has no view; the base ignores them.
     */
    open fun onEventMainThread(event: Event) {
    }

    /** The order card view model that this page shares. */
    fun orderCardViewModel(): HomepageOrderCardViewModel =
        RendaVelViewModel.obtain(BaseApp.instance(), this, HomepageOrderCardViewModel::class.java, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { HomePage() } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs for each new view, so a fragment coming back from the back stack loads its
        // data again.
        loadData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Composable
    private fun HomePage() {
        // A null value neither stops the spinner nor shows the loading text.
        val finished by getDataFinished()
        // The key is finished, so this reruns only when the value changes. A pull must therefore
        // move the state away from true and back for the spinner to stop.
        LaunchedEffect(finished) {
            if (finished == true) swipeState.isRefreshing = false
        }
        SmartSwipeRefresh(
            modifier = Modifier.fillMaxSize().background(getBackgroundColor()),
            onRefresh = { refreshData() },
            state = swipeState,
            enableRefresh = true,
            enableLoadMore = false,
            refreshIndicator = { RotateFishIndicator(swipeState.indicatorValue()) }
        ) {
            Box(Modifier.fillMaxSize()) {
                HomepageContent()
                // Hidden during a pull so the loading text and the pull indicator never show
                // together.
                if (finished == false && !swipeState.isRefreshing) {
                    Text(stringResource(R.string.home_loading), Modifier.align(Alignment.TopCenter).padding(top = 24.dp))
                }
            }
        }
    }
}
