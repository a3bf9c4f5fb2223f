package com.obvalia.talk.baseservice.course

import com.obvalia.baselogic.serverconfig.OnlineConfig

/**
 * The kinds of courses: the online config's `kid_types` gives each course's type (3: a course for
 * young children, spoken to in the kid wording); 0 when it names none.
 */
object KidDefinition {
    fun getKidType(kid: Long): Int = OnlineConfig.getInstance().configJson().optJSONObject("kid_types")?.optInt(kid.toString()) ?: 0
}
