package com.obvalia.baselogic.constants

/**
 * The types of the home page events posted on the event bus.
 */
enum class HomePageEventType {
    /** The home tab was tapped while it was showing. */
    RefreshHomePage
}
