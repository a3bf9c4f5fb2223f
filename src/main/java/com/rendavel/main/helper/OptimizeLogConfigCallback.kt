package com.rendavel.main.helper

import cn.htjyb.gray.FunctionGray
import com.obvalia.log.Logger

/**
 * Puts the logger in its optimized mode when the gray switch "optimize_log" is on.
 */
class OptimizeLogConfigCallback : FunctionGray.Callback {
    override fun onResult(enabled: Boolean) {
        Logger.setOptimized(enabled)
    }
}
