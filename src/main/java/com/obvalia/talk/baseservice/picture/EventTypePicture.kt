package com.obvalia.talk.baseservice.picture

/**
 * The types of the picture events posted on the event bus.
 */
enum class EventTypePicture {
    /** Pictures were chosen to be sent; the event's data is the list of their paths. */
    kMessageImageSelected
}
