package com.obvalia.talk.baseservice.language

import com.obvalia.utils.storage.AppKeyValueStore

/**
 * A language texts can be translated into, by its [code].
 */
class Language(private val code: String) {
    fun getCode(): String = code

    companion object {
        /** The language the user chose to have texts translated into (`translate_language`); null before a choice. */
        @JvmStatic
        fun getTranslateLanguage(): Language? = AppKeyValueStore.getString(KEY)?.let { Language(it) }

        @JvmStatic
        fun setTranslateLanguage(language: Language) = AppKeyValueStore.putString(KEY, language.code)

        private const val KEY = "translate_language"
    }
}
