package com.obvalia.course.model

/**
 * How a lesson's preparation is handed in.
 */
class PrepareConfig {
    /** The inputs a preparation takes. */
    enum class PrepareAbility {
        kText,
        kVoice,
        kVoiceAndText
    }
}
