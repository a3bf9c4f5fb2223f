package com.obvalia.talk.baseservice.service

import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.query.QueryRoutineSession

interface AdvertiseService : IProvider {
    fun setAdvertiseListener(
        success: (Boolean) -> Unit,
        error: (String) -> Unit
    )

    /**
     * throttle defaults to true and block is optional, so a bare call with the position pops
     * posters up.
     */
    fun popUpAdvertisePosters(
        position: Int,
        throttle: Boolean = true,
        block: (() -> Unit)? = null
    )

    /**
     * This overload takes a LifecycleOwner, while getAdvertisePostersWithoutOwner has the same
     * callbacks but no owner.
     */
    fun getAdvertisePosters(
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        lifecycleOwner: LifecycleOwner,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    /**
     * Results come per type, and error receives the type before the message.
     */
    fun getAdvertisePostersByType(
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit,
        error: (Int, String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    fun getAdvertisePostersWithoutOwner(
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    /**
     * Unlike its siblings, routineSession has no default here, so callers must pass it
     * explicitly, even as null.
     */
    fun getAdvertisePostersAt(
        position: Int,
        success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        lifecycleOwner: LifecycleOwner,
        routineSession: QueryRoutineSession.Companion.Builder?
    )

    fun getJinGangPosters(
        position: Int,
        success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    /**
     * Only a result callback is taken, so callers get no failure signal.
     */
    fun isShowTrialPop(action: String, callback: (String) -> Unit)

    fun showFloatingAdvertise(attach: Any, type: Int, viewConfig: FloatingViewConfig)
}
