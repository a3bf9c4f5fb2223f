package com.rendavel.chat.groupannouncement.util

/**
 * The owner of the group whose chat is open, 0 outside a group: only the owner may edit its
 * announcement.
 */
var currentGroupOwnerId = 0L
    private set

fun setCurrentGroupOwnerId(ownerId: Long) {
    currentGroupOwnerId = ownerId
}
