package com.obvalia.account.image

/**
 * A member of the app: a student, a teacher or a servicer.
 */
class MemberInfo
