/*
 * The activity stands in for every callback: it listens to the web view's loading, native clicks
 * and requests, and each register gets it for all its slots. A ClassRoomNewActivity also
 * implements the four room-init callbacks, so its page can place videos and views.
 */
package com.rendavel.classroom.newroom.controller

import com.obvalia.web.RendaVelWebView
import com.rendavel.classroom.base.bridge.AiClassRoomRegister
import com.rendavel.classroom.base.bridge.AlertDialogRegister
import com.rendavel.classroom.base.bridge.ClassRoomActionRegister
import com.rendavel.classroom.base.bridge.MediaPlayerRegister
import com.rendavel.classroom.base.bridge.UserViewRegister
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.classroom.base.bridge.callback.InitClassLessonInfoCallback
import com.rendavel.classroom.base.bridge.callback.InitDragVideoCallback
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback
import com.rendavel.classroom.newroom.ClassRoomBaseActivity
import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer

/**
 * Puts a classroom's page calls on its web view's bridge: every register and the media player
 * hand them to the activity, which also follows the page's loading and navigation. Nothing
 * without a web view.
 */
object BaseBridgeRegisterController {
    @JvmStatic
    fun registerAll(
        activity: ClassRoomBaseActivity,
        webView: RendaVelWebView?,
        webBridgeRegister: WebBridgeRegister?,
        userViewRegister: UserViewRegister?,
        actionRegister: ClassRoomActionRegister?,
        alertDialogRegister: AlertDialogRegister?,
        aiClassRoomRegister: AiClassRoomRegister?,
        mediaPlayerRegister: MediaPlayerRegister?,
        mediaPlayer: IClassroomMediaPlayer?,
    ) {
        // Without a web view nothing is registered, not even the media player.
        val view = webView ?: return
        val bridge = view.getWebBridge()
        view.setOnWebPageLoadListener(activity)
        view.setOnNaClickListener(activity)
        view.setWebHttpInterceptor(activity)
        // The same activity fills all ten callback slots of the web bridge register.
        webBridgeRegister?.register(
            bridge, activity, activity, activity, activity, activity, activity, activity, activity, activity, activity)
        userViewRegister?.register(bridge, activity, activity)
        // A safe cast hands null for each room-init callback the activity does not implement,
        // rather than failing.
        userViewRegister?.registerRoomInit(activity as? InitClassLessonInfoCallback, activity as? InitUserVideoCallback,
            activity as? InitDragVideoCallback, activity as? InitUserViewCallback)
        actionRegister?.register(bridge, activity, activity, activity)
        alertDialogRegister?.register(bridge, activity)
        aiClassRoomRegister?.register(bridge)
        mediaPlayerRegister?.register(bridge)
        // The player keeps this bridge so its release can take its three calls off again.
        mediaPlayer?.register(bridge)
    }
}
