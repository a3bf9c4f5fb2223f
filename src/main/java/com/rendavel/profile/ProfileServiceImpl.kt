/*
 * Serves the profile service route. openProfile starts ProfileActivity with the member's id as an
 * extra. The activity looks that id up in the member-info manager and shows the member's round
 * picture above their name.
 */
package com.rendavel.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.image.imageloader.ImageLoadUtil

/**
 * Opens a member's profile page.
 */
@Route(path = "/app_common/service/profile")
class ProfileServiceImpl : ProfileService {
    override fun init(context: Context) {
    }

    override fun openProfile(context: Context, member: MemberInfo) {
        // FLAG_ACTIVITY_NEW_TASK lets this start work from a context that is not an activity, such
        // as the application context.
        context.startActivity(Intent(context, ProfileActivity::class.java).putExtra("member_id", member.id())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * A member's profile: the picture and name the app knows of them.
 */
class ProfileActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the id is 0, and that id is still looked up.
        val member = MemberInfoManager.instance().getMemberInfo(intent.getLongExtra("member_id", 0))
        val avatar = ImageView(this)
        ImageLoadUtil.loader.displayCircleImage(member.avatar(), avatar, android.R.color.darker_gray)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // These sizes are raw pixels, not dp.
            addView(avatar, LinearLayout.LayoutParams(200, 200))
            addView(TextView(context).apply { text = member.nickname })
        })
    }
}
