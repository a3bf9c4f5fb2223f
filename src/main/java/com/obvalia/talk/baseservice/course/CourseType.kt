package com.obvalia.talk.baseservice.course

/**
 * The kinds of course.
 */
enum class CourseType
