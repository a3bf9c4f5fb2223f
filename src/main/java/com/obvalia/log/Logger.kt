package com.obvalia.log

/**
 * Stand-in for the host's logging SDK, which this build does not have: whether it is running, and
 * whether the server asked for its optimized mode.
 */
object Logger {
    private var initialized = false
    private var optimized = false

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun init() {
        initialized = true
    }

    @JvmStatic
    fun shutdown() {
        initialized = false
    }

    @JvmStatic
    fun setOptimized(optimized: Boolean) {
        this.optimized = optimized
    }
}
