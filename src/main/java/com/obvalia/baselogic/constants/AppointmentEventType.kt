package com.obvalia.baselogic.constants

/**
 * The types of the appointment events posted on the event bus.
 */
enum class AppointmentEventType {
    kCancelAppointment,
    kScheduleApplySuccess,
    kRefreshAppointment
}
