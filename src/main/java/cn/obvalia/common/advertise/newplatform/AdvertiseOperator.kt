package cn.obvalia.common.advertise.newplatform

import android.app.AlertDialog
import android.widget.ImageView
import cn.obvalia.common.advertise.platform.PosterManager
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.Poster

/**
 * Posters by type, and the pop-up poster of a position.
 */
object AdvertiseOperator {
    /** The pop-up priority of posters in the app's popup queue. */
    private const val POPUP_PRIORITY = 100
    private val popped = HashSet<Int>()

    fun getAdvertisePosters(session: QueryRoutineSession.Companion.Builder?, type: Int, success: (Int, ArrayList<Poster>) -> Unit,
                            error: (Int, String) -> Unit) {
        val timestamp = System.nanoTime()
        val positions = arrayListOf(type)
        if (PosterManager.dispatchPosterRequest(timestamp, positions, success) { error(type, it) }.isNotEmpty()) {
            PosterManager.launchPosterRequest(session, positions, timestamp)
        }
    }

    /**
     * Pops up the first poster of the position through the popup queue: its picture, which opens
     * its route when tapped. With [throttle] a position pops up once while the app runs. [block]
     * runs once the pop-up is gone.
     */
    fun popUpAdvertisePosters(position: Int, throttle: Boolean, block: (() -> Unit)?) {
        if (throttle && !synchronized(popped) { popped.add(position) }) {
            return
        }
        getAdvertisePosters(null, position, { _, posters ->
            val poster = posters.firstOrNull() ?: return@getAdvertisePosters
            PopupManager.instance().addPopup(POPUP_PRIORITY) { activity, listener ->
                val image = ImageView(activity)
                ImageLoadUtil.imageLoader().displayImage(poster.cover, image)
                val dialog = AlertDialog.Builder(activity).setTitle(poster.caption).setView(image)
                    .setOnDismissListener {
                        listener.onDismiss()
                        block?.invoke()
                    }.show()
                image.setOnClickListener {
                    dialog.dismiss()
                    RouterConstants.navigateTo(activity, poster.route)
                }
            }
        }, { _, _ -> })
    }
}
