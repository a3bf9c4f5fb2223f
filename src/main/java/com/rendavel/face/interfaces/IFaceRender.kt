package com.rendavel.face.interfaces

import com.rendavel.face.entity.Effect

/**
 * Puts face effects on the local video.
 */
interface IFaceRender {
    fun applyEffect(effect: Effect)

    fun setListener(listener: IFaceLogListener?)

    /** Drops the effect shown. */
    fun release()

    /** Ends the renderer; it applies nothing afterwards. */
    fun destroy()
}
