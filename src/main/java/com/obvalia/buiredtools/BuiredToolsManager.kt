package com.obvalia.buiredtools

/**
 * The tracking tool: the events it records carry the identity it was started with.
 */
class BuiredToolsManager private constructor() {
    var userId = 0L
        private set
    var deviceId = ""
        private set
    var token = ""
        private set

    fun init(userId: Long, deviceId: String, token: String) {
        this.userId = userId
        this.deviceId = deviceId
        this.token = token
    }

    companion object {
        private val instance = BuiredToolsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
