package com.rendavel.face.interfaces

import com.rendavel.face.entity.Effect

/** Told the effect picked for the local video; null when none. */
interface IEffectSelectListener {
    fun onEffectSelected(effect: Effect?)
}
