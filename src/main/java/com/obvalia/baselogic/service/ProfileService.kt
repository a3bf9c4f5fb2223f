/*
 * Lets callers open a member's profile from a context, looked up as an ARouter provider.
 */
package com.obvalia.baselogic.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.MemberInfo

/**
 * Shows members' profiles.
 */
interface ProfileService : IProvider {
    fun openProfile(context: Context, member: MemberInfo)
}
