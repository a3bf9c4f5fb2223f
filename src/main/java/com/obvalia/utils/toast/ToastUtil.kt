/*
 * Shows the text as a short toast on the app context.
 */
package com.obvalia.utils.toast

import android.widget.Toast
import com.obvalia.utils.ContextUtil

object ToastUtil {
    @JvmStatic
    fun show(text: String) {
        Toast.makeText(ContextUtil.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
