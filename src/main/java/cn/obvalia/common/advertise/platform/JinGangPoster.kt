/*
 * Asks PosterManager for the entry-grid posters of one position. dispatchPosterRequest adds the
 * caller as a waiter and returns only the positions not already in flight. launchPosterRequest is
 * called only when that list is not empty, so a second caller for the same position waits on the
 * first request's answer.
 */
package cn.obvalia.common.advertise.platform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.service.Poster
import java.lang.ref.WeakReference

/**
 * The posters of a page's entry grid, by position.
 */
object JinGangPoster {
    /** The posters, unless the owner was destroyed before they came. */
    fun getAdvertisePostersAt(position: Int, success: (ArrayList<Poster>) -> Unit, error: (String) -> Unit,
                              owner: LifecycleOwner, session: QueryRoutineSession.Companion.Builder?) {
        val ownerRef = WeakReference(owner)
        // The owner is held weakly: an owner that is collected or destroyed makes alive false, so
        // neither callback runs.
        val alive = { ownerRef.get()?.lifecycle?.currentState?.let { it != Lifecycle.State.DESTROYED } == true }
        getJinGangPosters(position, { if (alive()) success(it) }, { if (alive()) error(it) }, session)
    }

    fun getJinGangPosters(position: Int, success: (ArrayList<Poster>) -> Unit, error: (String) -> Unit,
                          session: QueryRoutineSession.Companion.Builder?) {
        val timestamp = System.nanoTime()
        val positions = arrayListOf(position)
        if (PosterManager.dispatchPosterRequest(timestamp, positions, { _, posters -> success(posters) }, error).isNotEmpty()) {
            PosterManager.launchPosterRequest(session, positions, timestamp)
        }
    }
}
