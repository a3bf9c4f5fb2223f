package com.obvalia.baselogic.base

/**
 * The app-wide UI style; each app sets its type at start.
 */
class UIStyleController {
    companion object {
        var styleType = 0
    }
}
