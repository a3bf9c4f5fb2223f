package cn.htjyb.gray

import org.json.JSONObject

/**
 * The gray switches the server turns on for some installs; empty until the server has answered.
 */
object FunctionGray {
    @Volatile
    private var switches = JSONObject()

    fun isEnabled(name: String, default: Boolean): Boolean = switches.optBoolean(name, default)

    fun isOpen(name: String, default: Boolean): Boolean = isEnabled(name, default)

    fun update(switches: JSONObject) {
        this.switches = switches
    }
}
