package com.rendavel.sdk_init

import android.content.Context
import com.rendavel.sdk_init.utls.SdkInitLog
import com.tencent.smtt.utils.TbsLogClient

/**
 * Takes the X5 web view's log into the SDKs' start-up log.
 */
class TBSClient(context: Context) : TbsLogClient(context) {
    override fun writeLog(message: String) {
        SdkInitLog.log("TBS: $message")
    }
}
