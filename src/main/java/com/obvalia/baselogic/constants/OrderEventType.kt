package com.obvalia.baselogic.constants

/**
 * The types of the events about lesson orders: [kCommit], a lesson's rating was sent.
 */
enum class OrderEventType {
    kCommit
}
