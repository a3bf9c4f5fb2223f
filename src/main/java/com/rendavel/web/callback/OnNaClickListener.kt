package com.rendavel.web.callback

/**
 * Told when the page's navigation bar asks to close the screen or to go back.
 */
interface OnNaClickListener {
    fun onNavClose()

    fun onNavBack()
}
