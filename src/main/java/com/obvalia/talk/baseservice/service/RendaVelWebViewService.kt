/*
 * Declares an ARouter provider for releasing the web view and adding or removing IWebBridge
 * instances.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.rendavel.web.IWebBridge

interface RendaVelWebViewService : IProvider {

    fun releaseWebView()

    fun addWebBridge(bridge: IWebBridge)

    fun removeWebBridge(bridge: IWebBridge)
}
