package com.obvalia.baselogic.constants

/**
 * The types of the app-wide events posted on the event bus.
 */
enum class BaseEventType {
    /** Every open screen closes (as on sign-out). */
    DESTROY_ALL_ACTIVITIES
}
