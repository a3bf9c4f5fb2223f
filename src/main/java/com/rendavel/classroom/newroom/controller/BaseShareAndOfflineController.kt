package com.rendavel.classroom.newroom.controller

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.web.WebViewShareParams
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.web.callback.Callback
import com.rendavel.web.callback.OnShareReturnListener
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import org.json.JSONObject
import java.io.File

/**
 * The page's shares to WeChat, whether the room shows its share button, and the RTC session's
 * time and offline state.
 */
object BaseShareAndOfflineController {
    @Volatile
    private var shareEnabled = true

    /** Whether rooms show the share button from now on; on until the page turns it off. */
    @JvmStatic
    fun setShareEnabled(activity: Activity, enable: Boolean) {
        shareEnabled = enable
    }

    @JvmStatic
    fun shouldShowShareButton(): Boolean = shareEnabled

    /** When the engine entered the room (ms since the epoch); 0 without one. */
    @JvmStatic
    fun getRtcStartTime(engine: RTCEngine?): Long = engine?.getStartTime() ?: 0

    /** How long the room has been entered (ms); 0 while not in one. */
    @JvmStatic
    fun getRtcDuration(engine: RTCEngine?): Long {
        val start = getRtcStartTime(engine)
        return if (start > 0) System.currentTimeMillis() - start else 0
    }

    @JvmStatic
    fun setOfflineState(engine: RTCEngine?, state: Int): Int = engine?.setOfflineState(state) ?: -1

    /** Answers at once that the room takes the offline action: {type}. */
    @JvmStatic
    fun requestOfflineAction(type: Int, callback: Callback?) {
        callback?.onResult(true, JSONObject().put("type", type))
    }

    /** Shares [bitmap] with the page's texts to WeChat; without a picture it fails at once. */
    @JvmStatic
    fun share(
        activity: Activity,
        params: WebViewShareParams?,
        bitmap: Bitmap?,
        mpObject: WXMiniProgramObject?,
        title: String?,
        listener: OnShareReturnListener?,
        mediaType: ViewModuleShare.WXMediaType?,
    ) {
        send(activity, mediaType, title ?: params?.title, params?.description, params?.url, bitmap, mpObject?.path, listener)
    }

    /**
     * Shares the picture kept at [bitmapUrl] (or else at [imageUrl]), both local files, to
     * WeChat; without one it fails at once.
     */
    @JvmStatic
    fun shareToWeChat(
        activity: Activity,
        title: String?,
        imageUrl: String?,
        bitmapUrl: String?,
        bitmapId: String?,
        content: String?,
        mediaType: ViewModuleShare.WXMediaType?,
        listener: OnShareReturnListener?,
    ) {
        val picture = listOf(bitmapUrl, imageUrl).firstNotNullOfOrNull { path ->
            path?.takeIf { File(it).isFile }?.let { BitmapFactory.decodeFile(it) }
        }
        send(activity, mediaType, title, content, imageUrl, picture, bitmapId, listener)
    }

    private fun send(
        activity: Activity,
        mediaType: ViewModuleShare.WXMediaType?,
        title: String?,
        description: String?,
        url: String?,
        picture: Bitmap?,
        extra: String?,
        listener: OnShareReturnListener?,
    ) {
        if (picture == null) {
            listener?.onShareReturn(false)
            return
        }
        val share = ViewModuleShare(activity, mediaType ?: ViewModuleShare.WXMediaType.kImage)
        share.setShareResultCallback(object : ViewModuleShare.ShareResultCallback {
            override fun onShareResult(success: Boolean) {
                listener?.onShareReturn(success)
            }
        })
        share.setShareContent(title.orEmpty(), description.orEmpty(), url.orEmpty(), picture, extra.orEmpty())
        share.shareTo(SocialType.kWeiXinCircle)
    }
}
