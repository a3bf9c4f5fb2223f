/*
 * Drives a home page by loading posters, ads, a student-level-dependent appointment or trial card,
 * and a relayed order card into LiveData the page observes. Each refresh from createRefreshManager
 * calls loadData, which looks up an advertise service through ARouter, builds a
 * QueryRoutineSession, and hands both to onStudentLevelLoaded once SSLevelStudentChecker reports
 * the level. That method queues the level-specific queries, then starts the session. The session's
 * onFinished reads curriculumInfo, recentAppointment, trialCard and ssLevelStudent as the query
 * callbacks left them, including values kept from an earlier load.
 */
package com.rendavel.home.training.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cn.obvalia.common.ad.AdFishHelper
import cn.obvalia.common.ad.model.AdDataInfo
import cn.obvalia.common.ad.model.AdItem
import cn.obvalia.common.ad.model.AdRequest
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.home.common.HomeDataRefresh
import com.rendavel.home.common.HomeDataRefreshManger
import com.rendavel.home.common.viewmodel.queryRecentAppointment
import com.rendavel.home.common.viewmodel.queryCurriculumInfo
import com.rendavel.home.common.viewmodel.queryTrialCard
import com.rendavel.home.common.viewmodel.HomepageOrderCardViewModel
import com.rendavel.home.junior.model.AppointmentAndCourseData
import com.rendavel.home.junior.model.RecentAppointment
import com.rendavel.home.junior.model.TrialCardData
import com.obvalia.baselogic.banner.Banner
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.CoroutineQueryCacheListener
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONObject

class TrainingHomeViewModel : RendaVelViewModel(),
    HomeDataRefresh {
    /**
     * Set to false once the level-dependent queries have been queued, and to true when the query
     * session finishes.
     */
    private val loadingData: MutableLiveData<Boolean> = MutableLiveData()
    val loading: LiveData<Boolean> = loadingData

    private val coursesData = MutableLiveData<ArrayList<Poster>>()
    val courses: LiveData<ArrayList<Poster>> = coursesData

    private val firstAdData = MutableLiveData<ArrayList<AdItem>>()
    val firstAds: LiveData<ArrayList<AdItem>> = firstAdData

    private val secondAdData = MutableLiveData<ArrayList<AdItem>>()
    val secondAds: LiveData<ArrayList<AdItem>> = secondAdData

    private val topPosterData = MutableLiveData<ArrayList<Poster>>()
    val topPosters: LiveData<ArrayList<Poster>> = topPosterData

    private val bannersData = MutableLiveData<ArrayList<Banner>>()
    val banners: LiveData<ArrayList<Banner>> = bannersData

    private val midPosterData = MutableLiveData<ArrayList<Poster>>()
    val midPosters: LiveData<ArrayList<Poster>> = midPosterData

    private val appointmentCourseData = MutableLiveData<AppointmentAndCourseData>()
    val appointmentCourse: LiveData<AppointmentAndCourseData> = appointmentCourseData

    /**
     * Filled only on the SS-level path and never cleared between loads.
     */
    private var curriculumInfo: JSONObject? = null
    private var recentAppointment: RecentAppointment? = null

    /**
     * Starts at TrialCardData.default and is replaced only on the non-SS-level path.
     */
    private var trialCard: TrialCardData = TrialCardData.default

    private val trialRouteData = MutableLiveData<String>()
    val trialRoute: LiveData<String> = trialRouteData

    /**
     * Stays false until the level check reports back, and keeps the last reported level across
     * loads.
     */
    private var ssLevelStudent = false
    /**
     * Runs in the SSLevelStudentChecker callback. It records the level, queues poster and
     * level-specific queries, and starts the session last.
     */
    private fun onStudentLevelLoaded(
        appointmentsAndCourse: Boolean,
        advertiseService: AdvertiseService?,
        queryRoutineSession: QueryRoutineSession.Companion.Builder,
        isSSLevel: Boolean
    ) {
        ssLevelStudent = isSSLevel
        // Posters and the pop-up are requested only when appointmentsAndCourse is false, so only
        // a full refresh reloads them.
        if (!appointmentsAndCourse) {
            // The two lists differ only in the middle type (70701 or 70702); onPostersLoaded sends
            // both types to midPosterData.
            val posterTypes = if (isSSLevel) {
                arrayListOf(70400, 70701, 70800)
            } else {
                arrayListOf(70400, 70702, 70800)
            }
            advertiseService?.getAdvertisePostersByType(
                posterTypes,
                { posterType, posters ->
                    onPostersLoaded(posterType, posters)
                },
                { posterType, message ->
                    onPostersFailed(posterType, message)
                },
                queryRoutineSession)
            advertiseService?.popUpAdvertisePosters(70100)
        }
        // SS-level students get the recent appointment and curriculum queries; others get only the
        // trial card query, so the unused fields keep their earlier values.
        if (isSSLevel) {
            queryRecentAppointment(queryRoutineSession) {
                onAppointmentLoaded(it)
            }
            queryCurriculumInfo(queryRoutineSession) {
                onCurriculumLoaded(it)
            }
        } else {
            queryTrialCard(queryRoutineSession) { trialCardData, route ->
                onTrialCardLoaded(route, trialCardData)
            }
        }
        loadingData.value = false
        // The query helpers register on the session, and start() runs them, so every query must be
        // added before this call.
        queryRoutineSession.start()
    }

    /**
     * Routes each successful poster list to the LiveData for its type; a type with no branch is
     * dropped.
     */
    private fun onPostersLoaded(posterType: Int, posters: ArrayList<Poster>) {
        when (posterType) {
            70400 -> {
                // Builds a new list with one Banner per poster, taking its cover and route, so the
                // page never holds the service's list.
                bannersData.value = ArrayList(posters.map { poster ->
                    Banner(poster.getCover(), poster.getRoute())
                })
            }
            70701,
            70702 -> {
                midPosterData.value = posters
            }
            70800 -> {
                // Fallback covers keyed by poster id when no online config is set
                val courseConfig = OnlineConfig.getInstance().getString("home_course_config").orEmpty().run {
                    // orEmpty turns a missing config into "", so both missing and empty configs
                    // fall back to a JSON object mapping poster id strings to cover addresses.
                    ifEmpty {
                        val config = JSONObject()
                        config.put("90375", "https://cdn.example/17/picturebook/c0/14/5a82a91901ed5fc3605fa22d3d20")
                        config.put("90376", "https://cdn.example/17/picturebook/7a/ce/ca6bc5f10c46e9b58ba4f23b614f")
                        config.put("90377", "https://cdn.example/17/picturebook/45/ac/f263cf1986cf66b2ba626d412eb0")
                        config.put("90378", "https://cdn.example/17/picturebook/22/c1/cfed1fb8cf2fb05a83aed684c970")
                        config.put("90379", "https://cdn.example/17/picturebook/a9/0d/66ba9cc3200ce7d26aa490e84239")
                        config.put("90380", "https://cdn.example/17/picturebook/d6/b2/3f0a8948a3b004f11ab8aaf4cd65")
                        config.put("90381", "https://cdn.example/17/picturebook/ec/c6/e715b21504b2bf393930f34e4557")
                        config.put("90382", "https://cdn.example/17/picturebook/4e/3e/23ef4822c04c380822fa685f6f31")
                        config.toString()
                    }
                }
                // Covers are changed in place on the poster objects before the list is published.
                applyPosterConfig(posters, courseConfig)
                coursesData.value = posters
            }
            10401,
            10402 -> {
                topPosterData.value = posters
            }
        }
    }

    /**
     * For each poster whose id, as a string, is a key in config, the cover becomes the value under
     * that key. For example, poster id 90376 with the fallback config takes the "90376" entry, and
     * a poster id absent from the keys keeps its cover. An empty config returns at once, and text
     * that is not valid JSON makes the constructor throw, which is swallowed before any cover
     * changes.
     */
    private fun applyPosterConfig(posters: ArrayList<Poster>, config: String) {
        if (config.isEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(config)
            for (poster in posters) {
                val key = poster.getId().toString()
                if (jsonObject.has(key)) {
                    poster.setCover(jsonObject.optString(key, poster.getCover()))
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * A failed type posts an empty list, so observers replace what they showed instead of keeping
     * an older result.
     */
    private fun onPostersFailed(posterType: Int, message: String?) {
        when (posterType) {
            70400 -> {
                bannersData.value = ArrayList()
            }
            70701,
            70702 -> {
                midPosterData.value = ArrayList()
            }
            70800 -> {
                coursesData.value = ArrayList()
            }
            10401,
            10402 -> {
                topPosterData.value = ArrayList()
            }
        }
    }

    private fun onAppointmentLoaded(appointment: RecentAppointment?) {
        recentAppointment = appointment
    }

    /**
     * Each curriculum result, null included, is stored and then opens the appointment route
     * immediately.
     */
    private fun onCurriculumLoaded(
        curriculum: JSONObject?
    ) {
        curriculumInfo = curriculum
        openAppointmentPage(curriculumInfo)
    }

    private fun openAppointmentPage(curriculumInfo: JSONObject?) {
        val param = Param()
        param.put("method", "init")
        // A null curriculum is sent as an empty string, so the route always receives the key.
        param.put("curriculumInfo", curriculumInfo?.toString() ?: "")
        RouterConstants.navigate(
            null, "/junior_appointment/service/appointment/course",
            param
        )
    }

    private fun onTrialCardLoaded(route: String, trialCardData: TrialCardData) {
        trialCard = trialCardData
        trialRouteData.value = route
    }

    companion object

    /**
     * Both positions are fetched in one call with up to 100 items each. A position missing from
     * the result map leaves its LiveData unchanged.
     */
    private fun loadAds() {
        val adRequestList = arrayOf(
            AdRequest.Builder().num(100)
                .positionId(2025002L).build(),
            AdRequest.Builder().num(100)
                .positionId(2025059L).build()
        )
        AdFishHelper.getInstance().fetchAdsMap(adRequestList) { adItemInfoMap ->
            adItemInfoMap[2025002L]?.let {
                firstAdData.value = it.adItemList
            }
            adItemInfoMap[2025059L]?.let {
                secondAdData.value = it.adItemList
            }
        }
    }

    /**
     * appointmentsAndCourse true skips posters and the pop-up; false reloads them too. Each call
     * builds a fresh session, so queries from different loads never share one.
     */
    private fun loadData(appointmentsAndCourse: Boolean) {
        val service = ARouter.getInstance().build("/advertise/service/getposter")
            .navigation()
        // A missing or mistyped service yields null here; poster calls are then skipped through ?.
        // while the appointment and trial queries still run.
        val advertiseService = service as? AdvertiseService
        val queryRoutineSession = QueryRoutineSession.Companion.Builder(object :
            CoroutineQueryCacheListener() {
            // allSucceeded is passed through, so the page can tell a partial load from a full one.
            override fun onFinished(allSucceeded: Boolean) {
                appointmentCourseData.value = AppointmentAndCourseData(
                    curriculumInfo,
                    recentAppointment,
                    trialCard,
                    ssLevelStudent,
                    allSucceeded
                )
                loadingData.value = true
            }
        })
        SSLevelStudentChecker.checkSSLevel { isSSLevel ->
            onStudentLevelLoaded(
                appointmentsAndCourse, advertiseService, queryRoutineSession, isSSLevel
            )
        }
        // Ads are requested on every load, regardless of mode, and without waiting for the level
        // check.
        loadAds()
    }

    /**
     * Set through requestLoad; the refresh manager calls refresh() on it when present.
     */
    var orderCardViewModel: HomepageOrderCardViewModel? = null

    private val orderCardData = MediatorLiveData<HomepageOrderCardViewModel.OrderCard>()
    fun getOrderCard(): LiveData<HomepageOrderCardViewModel.OrderCard> = orderCardData

    private val appointmentTextData = MutableLiveData<String>()
    fun getAppointmentText(): LiveData<String> = appointmentTextData

    /** Takes the page's order card view model, whose card this page shows. */
    fun requestLoad(viewModel: HomepageOrderCardViewModel) {
        // Compared by identity so a repeated call with the same view model does nothing. Otherwise
        // the old source is removed first, which keeps a single order card feeding orderCardData;
        // MediatorLiveData rejects adding the same source again with a new observer.
        if (orderCardViewModel !== viewModel) {
            orderCardViewModel?.let { orderCardData.removeSource(it.orderCard) }
            orderCardViewModel = viewModel
            orderCardData.addSource(viewModel.orderCard) { orderCardData.value = it }
        }
    }

    /**
     * Refetches only the first position and, unlike loadAds, ignores a null or empty result, so
     * the shown ads stay in place.
     */
    override fun loadFirstAd() {
        val request = AdRequest.Builder().num(100)
            .positionId(2025002L).build()
        AdFishHelper.getInstance().fetchAds(request, object :
            AdFishHelper.OnAdInfoCallback {
            override fun onResult(adDataInfo: AdDataInfo?) {
                if (adDataInfo != null && adDataInfo.adItemList.isNotEmpty()) {
                    firstAdData.value = adDataInfo.adItemList
                }
            }
        })
    }

    /**
     * onRefresh reloads without posters; onRefreshWithOrderCard does the same and refreshes the
     * order card; onFullRefresh reloads posters as well and refreshes the order card.
     */
    override fun createRefreshManager(): HomeDataRefreshManger {
        return object : HomeDataRefreshManger() {
            override fun onRefresh() {
                loadData(true)
            }

            override fun onRefreshWithOrderCard() {
                loadData(true)
                orderCardViewModel?.refresh()
            }

            override fun onFullRefresh() {
                loadData(false)
                orderCardViewModel?.refresh()
            }
        }
    }
}
