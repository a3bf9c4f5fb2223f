package com.rendavel.classroom.base.bridge.callback

/**
 * Told when the page opens or closes its panel.
 */
interface PanelCallback {
    fun onPanelStateChanged(opened: Boolean)
}
