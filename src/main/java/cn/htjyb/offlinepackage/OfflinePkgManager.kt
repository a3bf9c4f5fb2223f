package cn.htjyb.offlinepackage

/**
 * Stand-in for the host's offline-package SDK, which this build does not have: whether it may
 * update the web pages it keeps on the device.
 */
object OfflinePkgManager {
    private var updateEnabled = false

    @JvmStatic
    fun setUpdateEnabled(enabled: Boolean) {
        updateEnabled = enabled
    }
}
