/*
 * Shows the resource language names as a plain list; a tap stores the matching code as the
 * translate language and closes the screen.
 */
package com.obvalia.settings

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.talk.baseservice.language.Language
import com.rendavel.rating.R

/**
 * Lets the user choose the language texts are translated into; the choice closes the page.
 */
@Route(path = "/rendavel_settings/trans/language")
class TranslateLanguageActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Codes and names are two parallel arrays matched by index, so they must have the same
        // order and length; position 2 in the names picks codes[2].
        val codes = resources.getStringArray(R.array.translate_language_codes)
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.translate_language_names))
            setOnItemClickListener { _, _, position, _ ->
                Language.setTranslateLanguage(Language(codes[position]))
                finish()
            }
        })
    }
}
