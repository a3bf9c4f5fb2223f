package com.rendavel.classroom.newroom.controller

import android.app.Activity
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.utils.toast.ToastUtil
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.classroom.network.UserNetworkBean
import com.rendavel.rtc.callback.RtcCallback
import com.rendavel.rtc.rtc.RTCEngine
import java.util.function.Consumer
import java.util.function.DoubleConsumer

/**
 * What the room does with its engine's reports: network reports, errors and statistics.
 */
object BaseRtcEventController {
    /**
     * Makes a [UserNetworkBean] of the report's measures ([extra] "uid" (the local user when
     * missing), "quality", "delay", "lost"), hands [progress] the report's "progress" (its second
     * [sec] when it has none), hands [onNetwork] the bean and tells the page {uid, quality, delay,
     * lost, url, sec}.
     */
    @JvmStatic
    fun handleNetworkReport(
        url: String?,
        sec: Int,
        extra: Param?,
        selfUserId: Long,
        register: WebBridgeRegister?,
        progress: DoubleConsumer,
        onNetwork: Consumer<UserNetworkBean>,
    ) {
        val measures = extra ?: Param()
        val bean = UserNetworkBean(
            measures.getLong("uid", selfUserId),
            measures.getInt("quality"),
            measures.getInt("delay"),
            measures.getInt("lost"),
        )
        progress.accept((measures["progress"] as? Number)?.toDouble() ?: sec.toDouble())
        onNetwork.accept(bean)
        register?.notifyNetworkReport(bean.toJson().put("url", url ?: "").put("sec", sec))
    }

    /**
     * The engine reports only errors that end the room: it is logged, shown, and the room
     * finishes, unless it is finishing already.
     */
    @JvmStatic
    fun handleRtcError(activity: Activity, code: Int, message: String?, finish: Runnable) {
        TKLog.error("classroom", "rtc error $code", message)
        if (activity.isFinishing) {
            return
        }
        ToastUtil.show(if (message.isNullOrEmpty()) "rtc error $code" else message)
        finish.run()
    }

    /** Answers [callback] with the engine's statistics of [uid]; -1 without an engine. */
    @JvmStatic
    fun getUserStats(engine: RTCEngine?, callback: RtcCallback?, uid: Long) {
        callback?.onResult(if (engine == null) -1 else 0, engine?.getUserStats(uid))
    }

    /** Answers [callback] with the engine's statistics of the room; -1 without an engine. */
    @JvmStatic
    fun getRoomStats(engine: RTCEngine?, callback: RtcCallback?) {
        callback?.onResult(if (engine == null) -1 else 0, engine?.getRoomStats())
    }
}
