package com.obvalia.baselogic.country.model

import com.obvalia.baselogic.serverconfig.OnlineConfig

/**
 * The countries the app knows: their flags come from the online config's `country_flags`
 * (code: picture).
 */
class CountryDataManager private constructor() {
    /** The country of [code]; one with no flag when the config names none. */
    fun getCountry(code: String): Country =
        Country(code, OnlineConfig.getInstance().configJson().optJSONObject("country_flags")?.optString(code) ?: "")

    companion object {
        private val instance = CountryDataManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
