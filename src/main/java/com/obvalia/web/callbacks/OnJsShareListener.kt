package com.obvalia.web.callbacks

import android.graphics.Bitmap
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.web.WebViewShareParams
import com.rendavel.web.callback.OnShareReturnListener
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

/**
 * Shares what a page asks for: a link, picture or mini program, or straight to WeChat; the result
 * goes to the passed [OnShareReturnListener].
 */
interface OnJsShareListener {
    fun onShare(
        params: WebViewShareParams?,
        bitmap: Bitmap?,
        mpObject: WXMiniProgramObject?,
        title: String?,
        onShareReturnListener: OnShareReturnListener?,
        mediaType: ViewModuleShare.WXMediaType?,
    )

    fun onShareToWeChat(
        title: String?,
        imageUrl: String?,
        bitmapUrl: String?,
        bitmapId: String?,
        content: String?,
        mediaType: ViewModuleShare.WXMediaType?,
        onShareReturnListener: OnShareReturnListener?,
    )

    /** The page has set up what it shares. */
    fun onJsShareConfigured()
}
