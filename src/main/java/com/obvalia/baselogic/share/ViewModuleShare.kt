/*
 * Shares the bitmap given to setShareContent to WeChat Moments as an image message, with a
 * thumbnail from the thumb path or made from the bitmap itself. Before sending, the object
 * registers itself on the default EventBus. The kShareResult event then arrives in
 * onEventMainThread, which unregisters and tells the callback whether WeChat's error code was
 * ERR_OK. shareTo sends nothing until setShareContent has given a bitmap.
 */
package com.obvalia.baselogic.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obvalia.baselogic.social.SocialEventType
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.utils.Event
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import de.greenrobot.event.EventBus
import java.io.ByteArrayOutputStream

/**
 * Shares what a screen shows to WeChat: the content set, a thumbnail from [setThumbPath], and the
 * share's result told to the [ShareResultCallback] once WeChat answers.
 */
class ViewModuleShare(private val activity: Activity, private var mediaType: WXMediaType) {
    enum class WXMediaType { kImage, kWebPage, kMiniProgram }

    interface ShareResultCallback {
        fun onShareResult(success: Boolean)
    }

    private var callback: ShareResultCallback? = null
    private var thumbPath: String? = null
    private var bitmap: Bitmap? = null

    fun setShareResultCallback(callback: ShareResultCallback) {
        this.callback = callback
    }

    fun setThumbPath(path: String?) {
        thumbPath = path
    }

    fun setShareMedia(type: WXMediaType) {
        mediaType = type
    }

    /** What to share; an image share carries only [bitmap]. */
    fun setShareContent(title: String, description: String, url: String, bitmap: Bitmap, extra: String) {
        this.bitmap = bitmap
    }

    /** Hands the picture to WeChat for [type]; the result comes when WeChat answers. */
    fun shareTo(type: SocialType) {
        val picture = bitmap ?: return
        val message = WXMediaMessage(WXImageObject(picture))
        // If the thumb file can't be decoded, decodeFile gives null and the shared picture is used
        // instead.
        val thumb = thumbPath?.let { BitmapFactory.decodeFile(it) } ?: picture
        message.thumbData = ByteArrayOutputStream().also {
            // The thumbnail is scaled to 120 by 120 pixels whatever its shape, then stored as JPEG
            // at quality 80.
            Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }.toByteArray()
        val request = SendMessageToWX.Req().apply {
            // The time stamp makes each request's transaction differ from the one before.
            transaction = "share" + System.currentTimeMillis()
            this.message = message
            scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // The check lets shareTo run again before an answer comes without registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        WeiXinHelper.api(activity).sendReq(request)
    }

    fun onEventMainThread(event: Event) {
        if (event.type == SocialEventType.kShareResult) {
            // Each registration serves one answer, and a later share registers again.
            EventBus.getDefault().unregister(this)
            callback?.onShareResult((event.data as SendMessageToWX.Resp).errCode == BaseResp.ErrCode.ERR_OK)
        }
    }

    private companion object {
        const val THUMB_SIZE = 120
    }
}
