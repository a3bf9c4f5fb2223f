package com.rendavel.web.callback

/**
 * Follows a page while it loads: its progress (0 to 100), its title and each link it opens.
 */
interface OnWebPageLoadListener {
    fun onProgressChanged(newProgress: Int)

    fun onReceivedTitle(title: String?)

    fun onOpenUrl(url: String?)
}
