package com.obvalia.baselogic.constants

/**
 * The types of the note events posted on the event bus.
 */
enum class NoteEventType {
    /** The number of note drafts changed. */
    kDraftCountChanged
}
