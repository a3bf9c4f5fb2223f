/*
 * Declares an ARouter provider whose one method takes the activity, member, badge and a dismiss
 * callback for a badge dialog.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.badge.Badge

interface BadgeService : IProvider {
    fun showBadgeDialog(activity: Activity, clerk: MemberInfo, badge: Badge, onDismiss: () -> Unit)
}
