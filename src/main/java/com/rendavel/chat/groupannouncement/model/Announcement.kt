package com.rendavel.chat.groupannouncement.model

import java.io.Serializable

/**
 * A group's announcement, and whether the user has read it.
 */
class Announcement(val id: Long, val content: String, val read: Boolean) : Serializable
