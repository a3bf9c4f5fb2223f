package com.obvalia.talk.baseservice.service

import com.obvalia.talk.baseui.widgets.CommonAdFloatingButton

/**
 * How a floating ad button is shown: with a margin or not, what is done with it once made, and
 * what a click does before opening the poster.
 */
class FloatingViewConfig(
    var needMargin: Boolean = false,
    var factoryView: ((CommonAdFloatingButton, Poster) -> Unit)? = null,
    var clickListener: ((CommonAdFloatingButton, Poster) -> Unit)? = null
)
