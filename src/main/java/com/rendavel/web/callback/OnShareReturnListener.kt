package com.rendavel.web.callback

/**
 * Told whether a share the page asked for went through.
 */
interface OnShareReturnListener {
    fun onShareReturn(success: Boolean)
}
