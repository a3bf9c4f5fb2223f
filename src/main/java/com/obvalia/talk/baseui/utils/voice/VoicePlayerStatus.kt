package com.obvalia.talk.baseui.utils.voice

/**
 * The types of the voice player's events posted on the event bus.
 */
enum class VoicePlayerStatus {
    /** A voice finished playing; the event's data is what was played. */
    kComplete
}
