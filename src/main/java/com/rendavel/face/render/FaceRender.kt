package com.rendavel.face.render

import com.rendavel.face.entity.Effect
import com.rendavel.face.interfaces.IFaceLogListener
import com.rendavel.face.interfaces.IFaceRender
import com.rendavel.face.interfaces.ISystemErrorListener

/**
 * Stand-in for the face-effect SDK's renderer, which this build does not have: it keeps the effect
 * applied (it draws nothing) and tells its listeners what it does.
 */
class FaceRender(val isLocal: Boolean, private val errorListener: ISystemErrorListener?) : IFaceRender {
    private var listener: IFaceLogListener? = null
    private var destroyed = false

    /** The effect on the video; null when none. */
    var effect: Effect? = null
        private set

    override fun setListener(listener: IFaceLogListener?) {
        this.listener = listener
    }

    override fun applyEffect(effect: Effect) {
        when {
            destroyed -> errorListener?.onSystemError(ERROR_DESTROYED, "face render destroyed")
            effect.getId().isEmpty() -> listener?.onFaceError(IllegalArgumentException("effect without id"))
            else -> {
                this.effect = effect
                listener?.onFaceLog(TAG, "apply effect " + effect.getId())
            }
        }
    }

    override fun release() {
        effect = null
        listener?.onFaceLog(TAG, "release")
    }

    override fun destroy() {
        destroyed = true
        listener?.onFaceLog(TAG, "destroy")
    }

    companion object {
        const val TAG = "FaceRender"
        const val ERROR_DESTROYED = 1
    }
}
