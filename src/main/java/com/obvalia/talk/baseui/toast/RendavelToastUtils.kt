package com.obvalia.talk.baseui.toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.obvalia.utils.ContextUtil

object RendavelToastUtils {
    fun showShortToast(@StringRes text: Int) {
        Toast.makeText(ContextUtil.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
