package cn.htjyb.gray

import org.json.JSONObject

/**
 * The gray switches the server turns on for some installs; empty until the server has answered.
 */
object FunctionGray {
    /** Told whether a gray switch is on. */
    fun interface Callback {
        fun onResult(enabled: Boolean)
    }

    @Volatile
    private var switches = JSONObject()

    fun isEnabled(name: String, default: Boolean): Boolean = switches.optBoolean(name, default)

    fun isOpen(name: String, default: Boolean): Boolean = isEnabled(name, default)

    /** Tells the callback whether the switch is on, off when the server has not named it. */
    fun check(name: String, callback: Callback) {
        callback.onResult(isEnabled(name, false))
    }

    fun update(switches: JSONObject) {
        this.switches = switches
    }
}
