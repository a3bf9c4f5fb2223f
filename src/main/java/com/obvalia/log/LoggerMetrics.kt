package com.obvalia.log

/**
 * Stand-in for the host's logging SDK's metrics, which this build does not have: whether they are
 * still being collected.
 */
object LoggerMetrics {
    private var stopped = false

    @JvmStatic
    fun stop() {
        stopped = true
    }
}
