package com.obvalia.talk.baseservice.course

/**
 * The kinds of course, with the number a route or the server knows each by.
 */
enum class CourseType(val value: Int) {
    /** A lesson of one student with one teacher. */
    kSingleClass(1)
}
