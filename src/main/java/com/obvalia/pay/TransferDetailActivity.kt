/*
 * Lays out two stacked text lines built in code: the transfer's amount and the member's nickname,
 * both read from the launching intent's extras.
 */
package com.obvalia.pay

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity

/**
 * A transfer's details: its amount, and the member (`userid`) it is for.
 */
@Route(path = "/pay/transfer/detail/activity")
class TransferDetailActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Number or string extras both parse here; a missing or unparseable id, such as "abc",
        // becomes 0.
        val uid = intent.extras?.get("userid")?.toString()?.toLongOrNull() ?: 0L
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = intent.extras?.get("amount")?.toString() ?: "" })
            // An empty nickname shows the id instead, e.g. "1024".
            addView(TextView(context).apply { text = MemberInfoManager.instance().getMemberInfo(uid).nickname.ifEmpty { uid.toString() } })
        })
    }
}
