package com.rendavel.classroom.base.bridge

import com.rendavel.classroom.base.bridge.callback.ActionCallback
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.web.callbacks.OnJsShareListener
import com.rendavel.web.IWebBridge
import com.rendavel.web.callback.OnShareReturnListener
import org.json.JSONObject
import com.rendavel.web.callback.OnNaClickListener

/**
 * The page's calls that leave or close the room: the record's params, opening a route, closing
 * and going back; and sharing to WeChat.
 */
class ClassRoomActionRegister private constructor() : BridgeRegister() {
    fun register(bridge: IWebBridge, action: ActionCallback?, nav: OnNaClickListener?, share: OnJsShareListener?) {
        attach(bridge, action, nav, share)
        action?.let { cb ->
            onVoid("setRecordParam") { d -> cb.setRecordParam(d.toParam()) }
            onVoid("openRouteAndFinish") { d -> cb.openRouteAndFinish(d.optString("url")) }
        }
        nav?.let { cb ->
            onVoid("onNavClose") { cb.onNavClose() }
            onVoid("onNavBack") { cb.onNavBack() }
        }
        // A share to WeChat of a picture kept on the device, answered {"success"} once WeChat has.
        share?.let { cb ->
            on("shareToWeChat") { d, reply ->
                cb.onShareToWeChat(d.optString("title"), d.optString("imageUrl"), d.optString("bitmapUrl"), d.optString("bitmapId"),
                    d.optString("content"), ViewModuleShare.WXMediaType.kImage, object : OnShareReturnListener {
                        override fun onShareReturn(success: Boolean) {
                            reply.answer(JSONObject().put("success", success))
                        }
                    })
            }
        }
    }

    companion object {
        private val instance = ClassRoomActionRegister()

        @JvmStatic
        fun getInstance(): ClassRoomActionRegister = instance
    }
}
