package com.obvalia.talk.baseservice.service

import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.query.QueryRoutineSession

interface AdvertiseService : IProvider {
    fun setAdvertiseListener(
        popUpListener: (link: String) -> Unit,
        gotoListener: (link: String) -> Unit
    )

    /**
     * canBePopUp defaults to true and callBack is optional, so a bare call with local pops posters
     * up.
     */
    fun popUpAdvertisePosters(
        local: Int,
        canBePopUp: Boolean = true,
        callBack: (() -> Unit)? = null
    )

    /**
     * This overload takes a LifecycleOwner, while the one further down has the same name and
     * callbacks but no owner.
     */
    fun getAdvertisePosters(
        local: ArrayList<Int>,
        onSuccess: (ArrayList<InnerResourcePosterInfo>?, ArrayList<RendavelImagePosterInfo>?) -> Unit,
        onFailed: (String?) -> Unit,
        owner: LifecycleOwner,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    /**
     * Results come back as maps keyed by Int, and onFailed receives an Int before the nullable
     * message.
     */
    fun getAdvertisePosters2(
        local: ArrayList<Int>,
        onSuccess: (Map<Int, List<InnerResourcePosterInfo>>?, Map<Int, List<RendavelImagePosterInfo>>?) -> Unit,
        onFailed: (Int, String?) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    fun getAdvertisePosters(
        local: ArrayList<Int>,
        onSuccess: (ArrayList<InnerResourcePosterInfo>?, ArrayList<RendavelImagePosterInfo>?) -> Unit,
        onFailed: (String?) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    /**
     * Unlike its siblings, routineSession has no default here, so callers must pass it explicitly,
     * even as null.
     */
    fun getAdvertisePostersAt(
        local: Int,
        onSuccess: (ArrayList<InnerResourcePosterInfo>?) -> Unit,
        onFailed: (String?) -> Unit,
        owner: LifecycleOwner,
        routineSession: QueryRoutineSession.Companion.Builder?
    )

    fun getJinGangPosters(
        local: Int,
        onSuccess: (ArrayList<InnerResourcePosterInfo>?) -> Unit,
        onFailed: (String?) -> Unit,
        routineSession: QueryRoutineSession.Companion.Builder? = null
    )

    /**
     * Only a success callback is taken, so callers get no failure signal.
     */
    fun fetchAdvertise(link: String, onSuccess: (PopupLinkInfo) -> Unit)

    fun showFloatingView(owner: Any, local: Int, config: FloatingViewConfig)
}
