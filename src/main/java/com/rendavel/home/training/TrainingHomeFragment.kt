/*
 * Builds a training home screen in Compose from LiveData on a view model and decides when that
 * data is reloaded. HomepageContent observes each data source and adds a LazyColumn item only for
 * sources that are present and non-empty. Taps go through RouterConstants.openRoute. loadData
 * starts the view model request and a full refresh. Later events and resumes ask the refresh
 * manager for course or partial reloads, throttled by two timestamps that onPause, onResume and
 * the event handler share.
 */
package com.rendavel.home.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.Poster
import com.rendavel.home.training.view.TrainingRendavelServiceSection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.accompanist.pager.ExperimentalPagerApi
import com.rendavel.home.BaseHomeFragment
import com.rendavel.home.R
import com.rendavel.home.common.HomeDataRefreshManger
import com.rendavel.home.training.viewmodel.TrainingHomeViewModel
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx

@ExperimentalPagerApi
@Route(path = "/junior/fragment/traininghome")
class TrainingHomeFragment : BaseHomeFragment() {

    /**
     * The view model is obtained against the host activity when there is one, otherwise against
     * this fragment. It is lazy so it is created on first use rather than at construction, when
     * activity is still null.
     */
    private val viewModel: TrainingHomeViewModel by lazy {
        RendaVelViewModel.obtain(BaseApp.instance(), activity ?: this, TrainingHomeViewModel::class.java, activity ?: this)
    }
    /**
     * Lazy so the manager is read from the view model only once that view model exists.
     */
    private val refreshManager: HomeDataRefreshManger by lazy { viewModel.getRefreshManager() }

    /**
     * Epoch milliseconds of the last partial refresh. Starting at 0 makes the first 30 s check
     * pass, since now minus 0 is far above 30 000.
     */
    private var lastRefreshTime: Long = 0L
    /**
     * Epoch milliseconds of the last onPause. Starting at 0 lets the first onResume pass the 10 s
     * pause check.
     */
    private var lastPauseTime: Long = 0L

    @Composable
    override fun HomepageContent() {
        // Each observeAsState value is null until its LiveData first emits, which is why every
        // section below checks for null before adding an item.
        val banners by viewModel.banners.observeAsState()
        val orderCard by viewModel.getOrderCard().observeAsState()
        val secondAds by viewModel.secondAds.observeAsState()
        val appointmentCourse by viewModel.appointmentCourse.observeAsState()
        val appointmentText by viewModel.getAppointmentText().observeAsState()
        // The trial route comes from the base class's order card view model, not from viewModel.
        val trialRoute by orderCardViewModel().getTrialRoute().observeAsState()
        val topPosters by viewModel.topPosters.observeAsState()
        val courses by viewModel.courses.observeAsState()
        val firstAds by viewModel.firstAds.observeAsState()
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Used both above the list and as the trailing spacer inside it.
            val topPadding = dimensionResource(R.dimen.space_home_top)

            Spacer(modifier = Modifier.height(topPadding))

            ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            }

            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Sections are added in this fixed order, and each is skipped entirely when its
                // data is null or empty.
                if (!banners.isNullOrEmpty()) {
                    item {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            items(banners.orEmpty()) { banner ->
                                AsyncImage(banner.cover, "banner", Modifier.width(300.dp).height(120.dp)
                                    .clickable { RouterConstants.openRoute(activity, banner.route, Param()) }, contentScale = ContentScale.Crop)
                            }
                        }
                    }
                }
                orderCard?.apply {
                    // Only cardType 1 shows the order card title; any other type adds no item.
                    if (cardType == 1) {
                        item {
                            Text(title, Modifier.padding(15.dp).clickable { RouterConstants.openRoute(activity, route, Param()) }, fontSize = 18.sp)
                        }
                    }
                }
                if (!secondAds.isNullOrEmpty()) {
                    item {
                        TrainingRendavelServiceSection(activity, secondAds.orEmpty())
                    }
                }

                appointmentCourse?.apply {
                    item {
                        Column(Modifier.padding(15.dp)) {
                            // Each line appears only when its source is non-null.
                            recentAppointment?.let { Text(it.title, Modifier.clickable { RouterConstants.openRoute(activity, it.route, Param()) }) }
                            curriculumInfo?.optString("name")?.let { Text(it) }
                        }
                    }
                }

                if (!trialRoute.isNullOrEmpty()) {
                    item {
                        // The label falls back to the route string when the trial card or its
                        // title is missing or empty. For example, a null trialCard gives "", and
                        // ifEmpty then yields trialRoute.
                        Text(appointmentCourse?.trialCard?.title.orEmpty().ifEmpty { trialRoute.orEmpty() },
                            Modifier.padding(15.dp).clickable { RouterConstants.openRoute(activity, trialRoute, Param()) }, fontSize = 18.sp)
                    }
                }

                val topPosterSize = topPosters?.size ?: 0
                if (topPosterSize > 0) {
                    item {
                        Column { topPosters.orEmpty().forEach { PosterCell(it) } }
                    }
                }

                if (!courses.isNullOrEmpty()) {
                    item {
                        // Courses are laid out four per row. Each element is cast to Poster, so an
                        // element of another type would throw ClassCastException.
                        GridLayout(courses.orEmpty(), 4) { PosterCell(it as Poster) }
                    }
                }
                val firstAdsSize = firstAds?.size ?: 0
                if (firstAdsSize > 0) {
                    item {
                        TrainingRendavelServiceSection(activity, firstAds.orEmpty())
                    }
                }
                item {
                    Spacer(modifier = Modifier.height(topPadding))
                }
            }
        }
    }

    /** A poster's cover under its caption; a tap opens its route. */
    @Composable
    private fun PosterCell(poster: Poster) {
        // fillMaxSize fills whatever box the caller gives, which in GridLayout is one cell. The
        // click target covers the whole cell.
        Box(Modifier.fillMaxSize().clickable { RouterConstants.openRoute(activity, poster.getRoute(), Param()) }) {
            AsyncImage(poster.getCover(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Text(poster.getCaption().orEmpty(), Modifier.align(Alignment.BottomCenter))
        }
    }

    /**
     * Splits list into rows of columns cells, each 54dp tall and one columns-th of the row width.
     * Trailing empty cells keep the last row aligned. For example, 10 items in 4 columns gives
     * rowCount (10+3)/4 = 3, and the last row spans indices 8–11, leaving 10 and 11 empty. An
     * empty list gives zero rows.
     */
    @Composable
    private fun GridLayout(
        list: List<*>,
        columns: Int,
        modifier: Modifier = Modifier,
        content: @Composable (Any?) -> Unit
    ) {
        val cellHeight = 54.dp
        // number of rows, rounding up for a partly filled last row
        val rowCount = (list.size + columns - 1) / columns
        Column(modifier = modifier) {
            for (row in 0 until rowCount) {
                val startIndex = row * columns
                BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    // Width is taken per row from its constraints; for example, 360dp / 4 gives
                    // 90dp cells.
                    val cellWidth = maxWidth / columns
                    Row {
                        for (index in startIndex until startIndex + columns) {
                            Box(
                                modifier = Modifier
                                    .width(cellWidth)
                                    .height(cellHeight)
                            ) {
                                // Only the last row can run past the list; those boxes stay empty
                                // but keep their size.
                                if (index < list.size) {
                                    content(list[index])
                                }
                            }
                        }
                    }
                }
                // The gap goes between rows only, never after the last one.
                if (row < rowCount - 1) {
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_grid_row)))
                }
            }
        }
    }

    @Composable
    override fun getBackgroundColor(): Color {
        return colorResource(id = R.color.color_home_background)
    }

    @Composable
    override fun getDataFinished(): State<Boolean?> {
        // The finished state follows viewModel.loading directly.
        return viewModel.loading.observeAsState()
    }


    override fun loadData() {
        super.loadData()
        // The request gets the order card view model, the same one HomepageContent reads
        // trialRoute from.
        viewModel.requestLoad(orderCardViewModel())
        refreshManager.refreshAll()
    }

    /**
     * Full refresh with no throttle; it does not update lastRefreshTime.
     */
    override fun refreshData() {
        refreshManager.refreshAll()
    }

    override fun onEventMainThread(event: Event) {
        // The three appointment events reload course data at once with no throttle.
        if (AppointmentEventType.kCancelAppointment == event.type
            || AppointmentEventType.kScheduleApplySuccess == event.type
            || AppointmentEventType.kRefreshAppointment == event.type) {
            LogEx.d("load course data in TrainingHomeFragment after activate")
            refreshManager.refreshCourseData()
        } else if (HomePageEventType.RefreshHomePage == event.type) {
            val currentTime = System.currentTimeMillis()
            val delta = currentTime - lastRefreshTime
            // For example, with the last refresh at 100 000 and the event at 125 000, the delta is
            // 25 000, so the event is ignored and lastRefreshTime is not changed.
            if (delta > 30_000L) {
                LogEx.d("load partial data in TrainingHomeFragment click home tab")
                refreshManager.refreshPartialData()
                lastRefreshTime = currentTime
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Read by onResume to measure how long the screen was paused.
        lastPauseTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // refresh only after a pause longer than 10s and at most once every 30s
        val currentTime = System.currentTimeMillis()
        // Both checks must hold. A 5 s pause never refreshes, and lastRefreshTime is shared with
        // the home tab event, so a refresh from either path within the last 30 s blocks this one.
        if (currentTime - lastPauseTime > 10_000L &&
            currentTime - lastRefreshTime > 30_000L) {
            LogEx.d("load partial data in TrainingHomeFragment on resume")
            refreshManager.refreshPartialData()
            lastRefreshTime = currentTime
        }
    }
}
