/*
 * Declares an ARouter provider for a login flow: pre-login by id, a login request, quitting the
 * page and binding to a lifecycle.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.template.IProvider
import java.lang.ref.WeakReference

interface ShanYanService : IProvider {
    fun preLogin(context: Context, id: String)

    /**
     * The activity arrives as a WeakReference whose target may be null.
     */
    fun requestLogin(activity: WeakReference<Activity?>, listener: LoginListener)

    fun quitLoginPage(activity: Activity?)

    fun bindLoginLifecycle(lifecycleOwner: LifecycleOwner, id: String)
}
