/*
 * Shares a class report image to WeChat Moments. shareStudyDiary continues only when WeChat is
 * available; otherwise it shows a toast. showDialog builds a ViewModuleShare for images and loads
 * the image from "imgUrl" into it as share content. It then fetches share messages for "orderId"
 * and shows StudyDiaryShareMessageDlg, which starts the share when dismissed with isShare. The
 * shareModule field links these nested callbacks, and each showDialog call replaces it, so
 * callbacks still pending from an earlier call act on the newest module.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.dialog.StudyDiaryShareMessageDlg
import cn.obvalia.junior.afterclass.operation.JuniorOrderOperation
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.service.StudyDiaryShareService
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import org.json.JSONObject

@Route(path = "/junior_afterclass/service/class/report/share")
class StudyDiaryShareServiceImpl : StudyDiaryShareService {
    private var shareModule: ViewModuleShare? = null

    /**
     * Nothing to set up; all work happens per share call.
     */
    override fun init(context: Context) {

    }

    override fun shareStudyDiary(
        jsonObject: JSONObject,
        context: Activity,
        onClose: (Any) -> Unit
    ) {
        // Without WeChat no dialog opens and onClose is never called.
        if (WeiXinHelper.isWeiXinAvailable(context)) {
            showDialog(jsonObject, context, onClose)
        } else {
            RendavelToastUtils.showToast(R.string.wechat_not_installed)
        }

    }

    private fun showDialog(
        jsonObject: JSONObject,
        context: Activity,
        onClose: (Any) -> Unit
    ) {
        // onClose gets the Boolean share result only from this callback; closing the message
        // dialog without sharing does not call it.
        shareModule = ViewModuleShare(context, ViewModuleShare.WXMediaType.kImage).apply {
            setShareResultCallback(object : ViewModuleShare.ShareResultCallback {
                override fun onShareResult(success: Boolean) {
                    onClose(success)
                }
            })
        }
        val imgUrl = jsonObject.optString("imgUrl")
        // optLong yields 0 when "orderId" is missing.
        val orderId = jsonObject.optLong("orderId")
        val shareBackColor =
            jsonObject.optString("sharebackcolor", "#32D2FF") ?: "#32D2FF"
        // Color.parseColor accepts forms such as "#RRGGBB"; any value it cannot parse throws
        // IllegalArgumentException here, before the image loads.
        val shareBackColorInt = Color.parseColor(shareBackColor)
        // The thumbnail is the image loader's cache path for the same URL as the shared bitmap.
        shareModule?.setThumbPath(ImageLoadUtil.getInstance().getCachePath(imgUrl))
        shareModule?.setShareMedia(ViewModuleShare.WXMediaType.kImage)
        // If loading fails or gives no bitmap, nothing is shown and onClose is not called.
        ImageLoadUtil.getInstance().loadImage(imgUrl) { isSuccess, bmp: Bitmap?, _ ->
            if (isSuccess && bmp != null) {
                // Only the bitmap is set; the text fields go in as empty strings.
                shareModule?.setShareContent(
                    "",
                    "",
                    "",
                    bmp,
                    ""
                )
                UMAnalyticsHelper.onEvent("Popup_Show_Classreport_0_0", "课程报告弹框展现")
                // The message dialog appears only once the messages arrive, and it gets its own
                // ArrayList copy of them.
                JuniorOrderOperation
                    .getShareMessages(context, orderId) { messageList ->
                        StudyDiaryShareMessageDlg.show(
                            context, 0,
                            ArrayList(messageList), bmp, shareBackColorInt,
                            object :
                                StudyDiaryShareMessageDlg.OnDismiss {
                                override fun onDismiss(
                                    isShare: Boolean,
                                    index: Int
                                ) {
                                    // Sharing happens only when isShare is true, but the close
                                    // event is logged on every dismiss.
                                    if (isShare) {
                                        UMAnalyticsHelper.onEvent(
                                            "Popup_Click_Classreport_Share_0",
                                            "课程报告弹框分享点击"
                                        )
                                        // The share outcome comes back through the
                                        // ShareResultCallback set above, which passes it on to
                                        // onClose.
                                        shareModule?.shareTo(
                                            SocialType.kWeiXinCircle
                                        )
                                    }
                                    UMAnalyticsHelper.onEvent(
                                        "Popup_Click_Classreport_Close_0",
                                        "课程报告弹框关闭点击"
                                    )
                                }
                            })
                    }
            }
        }
    }
}
