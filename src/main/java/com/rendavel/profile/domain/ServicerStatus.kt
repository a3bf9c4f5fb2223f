package com.rendavel.profile.domain

/**
 * Whether a servicer (a teacher) is taking students.
 */
enum class ServicerStatus {
    kOffline,
    kOnline
}
