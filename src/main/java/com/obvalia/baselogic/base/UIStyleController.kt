package com.obvalia.baselogic.base

/**
 * The app-wide UI style; each app sets its type at start.
 */
class UIStyleController {
    companion object {
        var styleType = 0

        /** The training app's style, type 7. */
        @JvmStatic
        fun isTrainingStyle(): Boolean = styleType == 7
    }
}
