/*
 * Maps each named call from the classroom page onto the callback group that handles it, and sends
 * room events back to the page as named JSON messages. register attaches all ten callbacks to the
 * bridge, then registers names group by group, with the audio mixing and room calls split into
 * their own methods; a null group registers nothing. Arguments come from the call's JSON data,
 * with org.json defaults for missing fields. Calls that are answered later hand the callback a
 * reply object from rtc() or callback() instead of returning a result.
 */
package com.rendavel.classroom.base.bridge

import com.rendavel.classroom.base.bridge.callback.ActionCallback
import com.rendavel.classroom.base.bridge.callback.AudioMixCallback
import com.rendavel.classroom.base.bridge.callback.AudioRecordCallback
import com.rendavel.classroom.base.bridge.callback.AudioSwitchCallback
import com.rendavel.classroom.base.bridge.callback.CameraCallback
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams
import com.rendavel.classroom.base.bridge.callback.MoveVideoViewCallback
import com.rendavel.classroom.base.bridge.callback.OnARSelectedCallback
import com.rendavel.classroom.base.bridge.callback.OptionalFunctionCallback
import com.rendavel.classroom.base.bridge.callback.PanelCallback
import com.rendavel.classroom.base.bridge.callback.RoomCallback
import com.rendavel.face.entity.Effect
import com.rendavel.web.IWebBridge
import org.json.JSONArray
import org.json.JSONObject

/**
 * The classroom page's audio, camera, face effect, room, RTC session, panel and video view calls,
 * each named as the callback method it goes to, and the events the room sends the page about
 * them. Int, long and boolean results are answered as {"result"}; calls with an engine callback
 * are answered once it reports.
 */
class WebBridgeRegister private constructor() : BridgeRegister() {
    fun register(
        bridge: IWebBridge,
        audioMix: AudioMixCallback?,
        audioRecord: AudioRecordCallback?,
        audioSwitch: AudioSwitchCallback?,
        camera: CameraCallback?,
        arSelected: OnARSelectedCallback?,
        room: RoomCallback?,
        optional: OptionalFunctionCallback?,
        action: ActionCallback?,
        panel: PanelCallback?,
        moveVideo: MoveVideoViewCallback?,
    ) {
        // The bridge and every callback, null ones included, are handed to attach before any name
        // is registered.
        attach(bridge, audioMix, audioRecord, audioSwitch, camera, arSelected, room, optional, action, panel, moveVideo)
        audioMix?.let { registerAudioMix(it) }
        audioRecord?.let { cb ->
            on("adjustRecordingVolume") { d, r -> r.result(cb.adjustRecordingVolume(d.optInt("volume"))) }
            on("adjustPlaybackVolume") { d, r -> r.result(cb.adjustPlaybackVolume(d.optInt("volume"))) }
            // Answered through the rtc reply when the engine reports, not with a return value.
            on("playLocalAudio") { d, r -> cb.playLocalAudio(d.optString("url"), r.rtc()) }
            onVoid("stopLocalAudio") { cb.stopLocalAudio() }
        }
        audioSwitch?.let { cb ->
            on("muteUser") { d, r -> r.result(cb.muteUser(d.optLong("uid"), d.optBoolean("mute"))) }
            on("setMuteMode") { d, r -> cb.setMuteMode(d.optInt("mode"), r.rtc()) }
        }
        camera?.let { cb ->
            on("switchCamera") { d, r -> r.result(cb.switchCamera(d.optBoolean("useFront", true))) }
            on("setVideoEnabled") { d, r ->
                r.result(cb.setVideoEnabled(d.optLong("uid"), d.optBoolean("open"), d.optBoolean("updateState")))
            }
            // A missing "enable" likewise reads as true, unlike the other booleans here, which
            // default to false.
            on("restartCamera") { d, r -> r.result(cb.restartCamera(d.optBoolean("enable", true))) }
            onVoid("setVideoProfile") { d ->
                cb.setVideoProfile(d.optLong("uid"), d.optInt("index"), d.optInt("min"))
            }
            on("getVideoRotation") { d, r ->
                r.result(cb.getVideoRotation(d.optBoolean("isLocal"), d.optInt("rotateType")))
            }
        }
        arSelected?.let { cb ->
            onVoid("setEffect") { d ->
                val id = d.optString("id")
                // A missing or empty "id" becomes null, which takes the effect off; otherwise
                // missing "params" become an empty object.
                cb.setEffect(if (id.isEmpty()) null else Effect(id, d.optJSONObject("params") ?: JSONObject()))
            }
        }
        room?.let { registerRoom(it) }
        optional?.let { cb ->
            on("getRtcStartTime") { _, r -> r.result(cb.getRtcStartTime()) }
            on("getRtcDuration") { _, r -> r.result(cb.getRtcDuration()) }
            on("setOfflineState") { d, r -> r.result(cb.setOfflineState(d.optInt("id"))) }
            // Offline actions use the callback() reply, while the stats calls below go through
            // rtc().
            on("requestOfflineAction") { d, r -> cb.requestOfflineAction(d.optInt("type"), r.callback()) }
            // The rtc reply comes first here, before the uid, matching getUserStats's parameter
            // order.
            on("getUserStats") { d, r -> cb.getUserStats(r.rtc(), d.optLong("uid")) }
            on("getRoomStats") { _, r -> cb.getRoomStats(r.rtc()) }
        }
        action?.let { cb ->
            onVoid("registerRtcEventHandler") { cb.registerRtcEventHandler() }
            on("getRoomDelay") { _, r -> r.result(cb.getRoomDelay()) }
            onVoid("hideLoading") { cb.hideLoading() }
            // Both modes default to 0 when missing.
            onVoid("onScreenModeChanged") { d ->
                cb.onScreenModeChanged(d.optInt("screenMode"), d.optInt("alarmMode"))
            }
        }
        panel?.let { cb -> onVoid("onPanelStateChanged") { d -> cb.onPanelStateChanged(d.optBoolean("opened")) } }
        // Missing coordinates read as 0.0.
        moveVideo?.let { cb ->
            onVoid("onMoveVideoView") { d ->
                cb.onMoveVideoView(d.optLong("uid"), d.optDouble("x", 0.0), d.optDouble("y", 0.0))
            }
        }
    }

    /**
     * Registers the mixing and effect calls. Volume adjusters, getters and stopAllEffects answer
     * with the callback's int, while playback calls answer through the rtc reply.
     */
    private fun registerAudioMix(cb: AudioMixCallback) {
        on("startAudioMixing") { d, r ->
            val callback = r.rtc()
            val code = cb.startAudioMixing(
                d.optInt("fileType"),
                d.optString("url"),
                d.optBoolean("repeat"),
                d.optBoolean("isBackgroundMusic"),
                callback,
            )
            // A refused start is answered at once; a started one when the engine reports.
            if (code != 0) {
                callback.onResult(code, null)
            }
        }
        on("getAudioMixingState") { _, r -> r.result(cb.getAudioMixingState()) }
        on("adjustAudioMixingVolume") { d, r -> r.result(cb.adjustAudioMixingVolume(d.optInt("volume"))) }
        on("adjustAudioMixingPlayoutVolume") { d, r -> r.result(cb.adjustAudioMixingPlayoutVolume(d.optInt("volume"))) }
        on("adjustAudioMixingPublishVolume") { d, r -> r.result(cb.adjustAudioMixingPublishVolume(d.optInt("volume"))) }
        on("getAudioMixingPosition") { _, r -> r.result(cb.getAudioMixingPosition()) }
        on("getAudioMixingDuration") { _, r -> r.result(cb.getAudioMixingDuration()) }
        on("playEffect") { d, r ->
            val url = d.optString("url")
            cb.playEffect(d.optInt("soundId"), url, d.optBoolean("repeat"), d.optBoolean("publish"), r.rtc())
        }
        on("playSoundEffect") { d, r ->
            cb.playSoundEffect(d.optInt("soundId"), d.optString("url"), d.optBoolean("repeat"), r.rtc())
        }
        on("stopAllEffects") { _, r -> r.result(cb.stopAllEffects()) }
        // A missing "list" is passed as an empty array, never null.
        on("playStarMusic") { d, r -> cb.playStarMusic(d.optJSONArray("list") ?: JSONArray(), r.rtc()) }
    }

    /**
     * Registers the room calls; fetch, action requests and joins answer through callback(), and
     * the rest return nothing to the page.
     */
    private fun registerRoom(cb: RoomCallback) {
        on("fetchRoomState") { _, r -> cb.fetchRoomState(r.callback()) }
        on("requestRoomAction") { d, r -> cb.requestRoomAction(d.optInt("action"), r.callback()) }
        onVoid("sendRoomParams") { d -> cb.sendRoomParams(d.toParam()) }
        onVoid("exitRoom") { cb.exitRoom() }
        // JoinRoomParams.parse reads "roomId", "userId" and "role" from the same data, as "", 0
        // and 0 when missing.
        on("joinRoom") { d, r -> cb.joinRoom(JoinRoomParams.parse(d), r.callback()) }
        onVoid("updateRoomState") { d ->
            cb.updateRoomState(d.optInt("state"), d.optBoolean("flag"), d.optInt("width"))
        }
        onVoid("setAudioRoute") { d -> cb.setAudioRoute(d.optInt("route")) }
    }

    /** The face effect now on [uid]'s video; null when none. */
    fun notifyEffect(uid: Long, effect: Effect?) {
        // JSONObject.NULL keeps the "effect" key in the message, because putting a plain null
        // would remove the key from the JSONObject.
        send("effectChanged", JSONObject().put("uid", uid).put("effect", effect?.toJson() ?: JSONObject.NULL))
    }

    fun notifyFaceError(t: Throwable) {
        // A throwable with no message sends its toString instead, so "message" always holds a
        // string.
        send("faceError", JSONObject().put("message", t.message ?: t.toString()))
    }

    fun notifyAudioMixingStateChanged(state: Int, reason: Int) {
        send("audioMixingStateChanged", JSONObject().put("state", state).put("reason", reason))
    }

    fun notifyAudioMixingFinished() {
        // Sent with an empty object, as this event carries no fields.
        send("audioMixingFinished", JSONObject())
    }

    fun notifySystemError(code: Int, msg: String?) {
        // A null msg is sent as "" so the key stays in the message.
        send("systemError", JSONObject().put("code", code).put("msg", msg ?: ""))
    }

    fun notifyNetworkReport(data: JSONObject) {
        // The caller's report object is used as the message data, unchanged here.
        send("networkReport", data)
    }

    companion object {
        /**
         * One shared instance; the private constructor leaves getInstance as the only way to reach
         * it.
         */
        private val instance = WebBridgeRegister()

        @JvmStatic
        fun getInstance(): WebBridgeRegister = instance
    }
}
