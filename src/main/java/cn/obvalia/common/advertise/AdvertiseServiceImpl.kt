/*
 * Implements the advertise service: it fetches posters by position and shows floating ad buttons
 * on screens. getAdvertisePosters and showFloatingAdvertise wrap the caller's callbacks, hold the
 * screen only through weak references and attach a self-removing lifecycle observer before
 * loading. Loading goes through loadAdvertisePosters, which lets PosterManager answer what it can
 * and then start a network request stamped with the same timestamp. Callback results pass through
 * private handlers that detach the observer and drop results once the owner is destroyed. Two HTTP
 * endpoints are handled the same way, with each response parsed by a private handler.
 */
package cn.obvalia.common.advertise

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import cn.obvalia.common.advertise.helper.FloatingAdvertiseViewHelper
import cn.obvalia.common.advertise.newplatform.AdvertiseOperator
import cn.obvalia.common.advertise.platform.JinGangPoster
import cn.obvalia.common.advertise.platform.PosterManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseui.widgets.CommonAdFloatingButton
import com.obvalia.utils.LogEx

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registered with ARouter under this path, so callers can obtain the service by that path.
 */
@Route(path = "/advertise/service/getposter")
class AdvertiseServiceImpl : AdvertiseService {
    /**
     * Nothing to set up; all state lives in the per-call closures built below.
     */
    override fun init(context: Context?) {
        // not impl
    }

    override fun getAdvertisePosters(
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        lifecycleOwner: LifecycleOwner,
        routineSession: QueryRoutineSession.Companion.Builder?,
    ) {
        // A destroyed owner gets no request and no callback at all.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // Pending callbacks hold the owner only weakly, so an outstanding request does not keep a
        // finished screen in memory.
        val lifecycleOwnerWr = WeakReference(lifecycleOwner)
        // Positions still waiting for a success; duplicates collapse, so types [1, 2, 2] becomes
        // {1, 2}, and the observer is removed once both 1 and 2 have reported.
        val pendingPositions: MutableSet<Int> = types.toMutableSet()
        lateinit var successCallback: (Int, ArrayList<Poster>) -> Unit
        lateinit var errorCallback: (String) -> Unit
        // Detaches itself once the owner is destroyed
        val lifecycleObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }
            }
        }
        // Every success goes through onAdvertisePostersLoaded, which updates pendingPositions
        // before deciding whether to call the caller.
        successCallback = { position: Int, posters: ArrayList<Poster> ->
            onAdvertisePostersLoaded(
                pendingPositions,
                lifecycleOwnerWr,
                lifecycleObserver,
                success,
                position,
                posters
            )
        }
        // A single error removes the observer even if other positions are still pending.
        errorCallback = { message: String ->
            onAdvertisePostersFailed(
                lifecycleOwnerWr,
                lifecycleObserver,
                error,
                message
            )
        }
        // The observer is attached before loading, so a callback that fires during the load call
        // removes an observer that is already registered.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        loadAdvertisePosters(types, successCallback, errorCallback, routineSession)
    }

    override fun popUpAdvertisePosters(
        position: Int,
        throttle: Boolean,
        block: (() -> Unit)?
    ) {
        AdvertiseOperator.popUpAdvertisePosters(position, throttle, block)
    }

    override fun getAdvertisePostersAt(
        position: Int,
        success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        lifecycleOwner: LifecycleOwner,
        routineSession: QueryRoutineSession.Companion.Builder?
    ) {
        // Unlike getAdvertisePosters, the lifecycle owner is passed straight through, and
        // JinGangPoster handles it.
        JinGangPoster.getAdvertisePostersAt(
            position,
            success,
            error,
            lifecycleOwner,
            routineSession
        )
    }

    override fun getAdvertisePostersWithoutOwner(
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder?
    ) {
        // No lifecycle gating: the caller's callbacks are invoked whatever state the caller is in.
        loadAdvertisePosters(types, success, error, routineSession)
    }

    override fun isShowTrialPop(action: String, callback: (String) -> Unit) {
        // The callback runs only when handleJumpWebStrategy finds a redirect to follow; otherwise
        // it is never called.
        HttpTaskBuilder("/market/marketapi/audition/jumpweb/strategy/get")
            .addBodyParam("action", action)
            .setOnTaskResponseListener {
                handleJumpWebStrategy(callback, it)
            }.build()
    }

    override fun getAdvertisePostersByType(
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit,
        error: (Int, String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder?
    ) {
        // Each type is requested separately, and the error callback receives the failing type.
        // Duplicate types produce duplicate requests.
        types.forEach {
            AdvertiseOperator.getAdvertisePosters(routineSession, it, success, error)
        }
    }

    override fun setAdvertiseListener(success: (Boolean) -> Unit, error: (String) -> Unit) {
        // The response is handed to handleNewLogCheckResult, which calls exactly one of success or
        // error.
        HttpTaskBuilder("/market/introduction/user/checknewlog")
            .setOnTaskResponseListener {
                handleNewLogCheckResult(success, error, it)
            }.build()
    }

    override fun getJinGangPosters(
        position: Int,
        success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder?
    ) {
        JinGangPoster.getJinGangPosters(
            position,
            success,
            error,
            routineSession,
        )
    }

    override fun showFloatingAdvertise(
        attach: Any,
        type: Int,
        viewConfig: FloatingViewConfig,
    ) {
        // Hosts that are not a LifecycleOwner, and destroyed ones, are ignored silently.
        val lifecycleOwner = attach as? LifecycleOwner
        val lifecycleState = lifecycleOwner?.lifecycle?.currentState
        if (lifecycleState == Lifecycle.State.DESTROYED || lifecycleOwner == null) {
            return
        }
        // Both references point at the same object: one is used to detach the observer, the other
        // to reach the host's views.
        val hostWr = WeakReference<Any>(attach)
        val lifecycleOwnerWr = WeakReference(lifecycleOwner)
        lateinit var successCallback: (Int, ArrayList<Poster>) -> Unit
        lateinit var errorCallback: (String) -> Unit
        // Detaches itself once the owner is destroyed
        val lifecycleObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }
            }
        }
        successCallback = { position: Int, posters: ArrayList<Poster> ->
            onFloatingPostersLoaded(
                lifecycleOwnerWr,
                lifecycleObserver,
                hostWr,
                type,
                viewConfig,
                position,
                posters
            )
        }
        errorCallback = { error: String ->
            onFloatingPostersFailed(
                lifecycleOwnerWr,
                lifecycleObserver,
                hostWr,
                type,
                error
            )
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        // The floating type doubles as the single poster position to load. Lifecycle checks happen
        // in the floating handlers, not in the loader.
        val positions = arrayListOf(type)
        getAdvertisePostersWithoutOwner(positions, successCallback, errorCallback)
    }

    /**
     * If the owner has already been collected, get() returns null. The DESTROYED check then fails,
     * so onSuccess still runs.
     */
    private fun onAdvertisePostersLoaded(
        pendingPositions: MutableSet<Int>,
        lifecycleOwnerWr: WeakReference<LifecycleOwner>,
        observer: LifecycleObserver,
        onSuccess: (Int, ArrayList<Poster>) -> Unit,
        position: Int,
        posters: ArrayList<Poster>
    ) {
        // A position not in the set, such as a repeated callback, leaves the set unchanged.
        pendingPositions.remove(position)
        if (pendingPositions.isEmpty()) {
            lifecycleOwnerWr.get()?.lifecycle?.removeObserver(observer)
        }
        if (lifecycleOwnerWr.get()?.lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        onSuccess.invoke(position, posters)
    }

    /**
     * The observer is removed first, so it is detached even when the error is dropped for a
     * destroyed owner.
     */
    private fun onAdvertisePostersFailed(
        lifecycleOwnerWr: WeakReference<LifecycleOwner>,
        observer: LifecycleObserver,
        onError: (String) -> Unit,
        error: String
    ) {
        lifecycleOwnerWr.get()?.lifecycle?.removeObserver(observer)
        if (lifecycleOwnerWr.get()?.lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        onError.invoke(error)
    }

    /**
     * dispatchPosterRequest returns the positions it could not serve. If there are none, no
     * network request is made. Otherwise launchPosterRequest receives the full positions list and
     * the same timestamp used for dispatch.
     */
    private fun loadAdvertisePosters(
        positions: ArrayList<Int>,
        onSuccess: (Int, ArrayList<Poster>) -> Unit,
        onError: (String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder?,
    ) {
        val timestamp = System.currentTimeMillis()
        val missingPositions = PosterManager.dispatchPosterRequest(
            timestamp,
            positions,
            onSuccess,
            onError
        )
        if (missingPositions.isEmpty()) {
            return
        }
        PosterManager.launchPosterRequest(routineSession, positions, timestamp)
    }

    private fun handleNewLogCheckResult(
        onSuccess: (Boolean) -> Unit, onError: (String) -> Unit, task: HttpTask
    ) {
        if (task.result.isSuccess) {
            // A missing "ent" object or "ok" flag counts as false, not as an error.
            val showNewLog = task.result.data.optJSONObject("ent")?.optBoolean("ok") ?: false
            onSuccess.invoke(showNewLog)
        } else {
            onError.invoke(task.result.errMsg())
        }
    }

    /**
     * onResult is called only when the request succeeded, "ent" exists, "redirect" is non-empty
     * and "isjump" is true.
     */
    private fun handleJumpWebStrategy(
        onResult: (String) -> Unit, task: HttpTask
    ) {
        if (!task.result.isSuccess) {
            return
        }
        val obj = task.result.data.optJSONObject("ent") ?: return
        var redirect = obj.optString("redirect")
        if (TextUtils.isEmpty(redirect) || !obj.optBoolean("isjump")) {
            return
        }
        // A "/web" redirect is replaced by its "url" query parameter, which getQueryParameter
        // has already decoded once. Without that parameter it is kept as is.
        if (redirect.startsWith("/web")) {
            // For example, "/web?url=a%2Fb" becomes "a/b".
            val url = Uri.parse(redirect).getQueryParameter("url")
            if (url != null) {
                redirect = url
            }
        }
        // onResult runs on a background Dispatchers.Default thread, so callers must switch threads
        // before touching UI.
        CoroutineScope(Dispatchers.Default).launch {
            onResult(redirect)
        }
    }

    /**
     * Shows only the first poster. An empty list removes any existing button for this type, an
     * existing button is refilled, and otherwise a new one is created and registered.
     */
    private fun onFloatingPostersLoaded(
        lifecycleOwnerWr: WeakReference<LifecycleOwner>,
        observer: LifecycleObserver,
        hostWr: WeakReference<Any>,
        type: Int,
        viewConfig: FloatingViewConfig,
        position: Int,
        posters: ArrayList<Poster>
    ) {
        // The request is finished, so the observer is detached before any early return below.
        lifecycleOwnerWr.get()?.lifecycle?.removeObserver(observer)
        // The weak host is gone once its screen has been collected; nothing is shown then.
        val host = hostWr.get() as LifecycleOwner? ?: return
        if (posters.isEmpty()) {
            LogEx.e("remove view")
            FloatingAdvertiseViewHelper.removeFloatingButton(host, type)
            return
        }
        val isActivity = host is Activity
        // A finishing activity gets no button, but an existing one is not removed here.
        if (isActivity && RendaVelBaseActivity.isFinished(host as Activity)) {
            return
        }
        val firstPoster = posters[0]
        // A Fragment's context is null when it is detached. It is passed on unchanged to creation
        // and navigation. Hosts that are neither a Fragment nor an Activity are skipped.
        val context = if (host is Fragment) {
            host.context
        } else if (isActivity) {
            host as Context
        } else {
            return
        }
        // On the reuse path registerButton is not called again; only the create path calls it.
        val button = FloatingAdvertiseViewHelper.findExistFloatingButton(host, type)
        if (button != null) {
            val clickListener = View.OnClickListener { view ->
                onFloatingReuseClick(viewConfig,
                    button,
                    firstPoster,
                    context,
                    view
                )
            }
            button.show(
                firstPoster.caption,
                firstPoster.imageUrl,
                clickListener,
                viewConfig.needMargin
            )
            FloatingAdvertiseViewHelper.attachView(button.context, button)
            // factoryView runs after the button is attached, so it sees a view that is already on
            // screen.
            viewConfig.factoryView?.invoke(button, firstPoster)
            LogEx.e("reuse view")
            return
        }
        // A null result means no button is shown for this type.
        val createdButton = FloatingAdvertiseViewHelper.createFloatingButton(context, type)
        if (createdButton != null) {
            val clickBlock = View.OnClickListener { view ->
                onFloatingCreateClick(
                    viewConfig,
                    createdButton,
                    firstPoster,
                    context,
                    view
                )
            }
            createdButton.show(
                firstPoster.caption,
                firstPoster.imageUrl,
                clickBlock,
                viewConfig.needMargin
            )
            FloatingAdvertiseViewHelper.attachView(createdButton.context, createdButton)
            FloatingAdvertiseViewHelper.registerButton(host, createdButton, viewConfig)
            viewConfig.factoryView?.invoke(createdButton, firstPoster)
            LogEx.e("create view")
        }
    }

    /**
     * The config listener runs before navigation. A context that is not an Activity is passed to
     * navigateTo as null.
     */
    private fun onFloatingReuseClick(
        viewConfig: FloatingViewConfig,
        button: CommonAdFloatingButton,
        firstPoster: Poster,
        context: Context?,
        view: View
    ) {
        viewConfig.clickListener?.invoke(button, firstPoster)
        RouterConstants.navigateTo(
            context as? Activity,
            firstPoster.url
        )
    }

    /**
     * Same order as the reuse path: listener first, then navigation to the first poster's url.
     */
    private fun onFloatingCreateClick(
        viewConfig: FloatingViewConfig,
        button: CommonAdFloatingButton,
        firstPoster: Poster,
        context: Context?,
        view: View
    ) {
        viewConfig.clickListener?.invoke(button, firstPoster)
        RouterConstants.navigateTo(
            context as? Activity,
            firstPoster.url
        )
    }

    /**
     * Any error clears the floating button for this type on a host that is still reachable.
     */
    private fun onFloatingPostersFailed(
        lifecycleOwnerWr: WeakReference<LifecycleOwner>,
        observer: LifecycleObserver,
        hostWr: WeakReference<Any>,
        type: Int,
        error: String?
    ) {
        lifecycleOwnerWr.get()?.lifecycle?.removeObserver(observer)
        LogEx.e("remove view")
        val host = hostWr.get() as LifecycleOwner? ?: return
        FloatingAdvertiseViewHelper.removeFloatingButton(host, type)
    }
}
