package cn.weldalor.im.chat.utils

/**
 * Makes the ids a message has on this device before the server knows it: each is larger than the
 * last and than any made before, since it starts from the clock.
 */
class LocalIdCreator private constructor() {
    private var last = 0L

    @Synchronized
    fun nextId(): Long {
        last = maxOf(last + 1, System.currentTimeMillis() * 1000)
        return last
    }

    companion object {
        private val instance = LocalIdCreator()

        @JvmStatic
        fun instance() = instance
    }
}
