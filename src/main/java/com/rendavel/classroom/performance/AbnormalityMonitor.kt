package com.rendavel.classroom.performance

/**
 * The watch over the room's abnormalities (stalls, crashes). This build starts no watch, so
 * stopping it when the room closes has nothing to do.
 */
object AbnormalityMonitor {
    fun stop() {}
}
