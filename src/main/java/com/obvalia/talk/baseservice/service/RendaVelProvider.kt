package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult

/**
 * A provider route: [RouterConstants.navigate] sets the [method] the caller asked for, hands it the
 * caller's parameters and starts it.
 */
abstract class RendaVelProvider : IProvider {
    var method: String = ""
        internal set

    override fun init(context: Context) {
    }

    abstract fun parseData(param: Param)

    abstract fun startService(activity: Activity?): RouteResult
}
