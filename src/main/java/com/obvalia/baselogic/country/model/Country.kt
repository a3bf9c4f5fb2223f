package com.obvalia.baselogic.country.model

/**
 * A country by its code, and the picture of its flag ("" when there is none).
 */
class Country(val code: String, private val flagUrl: String) {
    fun countryFlagUrl(): String = flagUrl
}
