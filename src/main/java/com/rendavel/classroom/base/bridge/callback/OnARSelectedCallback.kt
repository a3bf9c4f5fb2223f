package com.rendavel.classroom.base.bridge.callback

import com.rendavel.face.entity.Effect

/**
 * The face effect the page picked; null takes it off.
 */
interface OnARSelectedCallback {
    fun setEffect(effect: Effect?)
}
