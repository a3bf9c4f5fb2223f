package com.rendavel.home.junior.model

import org.json.JSONObject

/**
 * What the appointment and course card shows, taken once all the home queries have answered.
 */
data class AppointmentAndCourseData(
    val curriculumInfo: JSONObject?,
    val recentAppointment: RecentAppointment?,
    val trialCard: TrialCardData,
    val isSsLevelStudent: Boolean,
    val allSucceeded: Boolean
)
