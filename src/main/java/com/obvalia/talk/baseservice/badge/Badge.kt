package com.obvalia.talk.baseservice.badge

/**
 * A badge a member has earned.
 */
class Badge
