package cn.htjyb.ui.input

import android.text.InputFilter

/**
 * Keeps a text to at most [maxLength] characters.
 */
class WordLengthInputFilter(maxLength: Int) : InputFilter.LengthFilter(maxLength)
