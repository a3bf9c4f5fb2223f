package com.obvalia.baselogic.arse

import com.obvalia.utils.ContextUtil

object InterStudentHelper {
    /**
     * Whether the user studies from abroad, by the setting `inter_student`.
     */
    @JvmStatic
    fun isInterStudent(): Boolean = ContextUtil.setting("inter_student") == "true"
}
