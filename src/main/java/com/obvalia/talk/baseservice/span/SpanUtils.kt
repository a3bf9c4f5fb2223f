/*
 * Finds web addresses in a text, and phone numbers when asked, and covers each with a span that
 * hands the listener its kind and its matched text on a click. Addresses are linked first, and a
 * number that begins inside a linked address gets no span.
 */
package com.obvalia.talk.baseservice.span

import android.content.Context
import android.text.SpannableString
import android.util.Patterns
import java.util.regex.Pattern

/**
 * Makes the links in a text clickable.
 */
object SpanUtils {
    enum class SpanContentType {
        URL,
        PHONE
    }

    /** A phone number: 7 to 12 digits, with an optional leading +. */
    private val PHONE = Pattern.compile("\\+?\\d{7,12}")

    /** URLs and phone numbers become clickable. */
    @JvmStatic
    fun buildPhoneLinkSpan(context: Context, text: String, listener: RendaVelSpan.RendaVelSpanClickListener): CharSequence =
        SpannableString(text).also { link(it, listener, true) }

    /** URLs become clickable. */
    @JvmStatic
    fun buildLinkSpan(context: Context, text: String, listener: RendaVelSpan.RendaVelSpanClickListener): CharSequence =
        SpannableString(text).also { link(it, listener, false) }

    private fun link(text: SpannableString, listener: RendaVelSpan.RendaVelSpanClickListener, phones: Boolean) {
        val urls = Patterns.WEB_URL.matcher(text)
        val linked = ArrayList<IntRange>()
        while (urls.find()) {
            text.setSpan(RendaVelSpan(SpanContentType.URL, urls.group(), listener), urls.start(), urls.end(), 0)
            // The range is end-exclusive, like the span's end, so a number starting just after an
            // address still counts as outside it.
            linked.add(urls.start() until urls.end())
        }
        val numbers = PHONE.matcher(text)
        // With phones false, the condition fails before any number is searched. Only a number's
        // start is checked against the address ranges.
        while (phones && numbers.find()) {
            if (linked.none { numbers.start() in it }) {
                text.setSpan(RendaVelSpan(SpanContentType.PHONE, numbers.group(), listener), numbers.start(), numbers.end(), 0)
            }
        }
    }
}
