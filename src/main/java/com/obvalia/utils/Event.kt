package com.obvalia.utils

/**
 * An event posted on the app's event bus.
 */
class Event
