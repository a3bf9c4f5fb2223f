/*
 * Builds the share dialog in code: the bitmap, scaled to keep its aspect ratio, and the message
 * text, on a background of bgColor. The dialog cannot be cancelled, so it closes only through the
 * share or close button. Each button passes the same index back, with isShare true or false.
 */
package cn.obvalia.junior.afterclass.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obvalia.junior.afterclass.R

/**
 * Shows the lesson's report picture on its colour with the share message at [index]; the student
 * shares it or closes.
 */
class StudyDiaryShareMessageDlg {
    interface OnDismiss {
        fun onDismiss(isShare: Boolean, index: Int)
    }

    companion object {
        @JvmStatic
        fun show(activity: Activity, index: Int, messages: ArrayList<String>, bitmap: Bitmap, bgColor: Int, onDismiss: OnDismiss) {
            val content = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(bgColor)
                addView(ImageView(activity).apply { setImageBitmap(bitmap); adjustViewBounds = true })
                // An index outside messages shows empty text instead of throwing; index 3 with two
                // messages shows nothing.
                addView(TextView(activity).apply { text = messages.getOrNull(index) ?: "" })
            }
            AlertDialog.Builder(activity).setView(content).setCancelable(false)
                .setPositiveButton(R.string.study_diary_share) { _, _ -> onDismiss.onDismiss(true, index) }
                .setNegativeButton(R.string.enjoy_sets_close) { _, _ -> onDismiss.onDismiss(false, index) }
                .show()
        }
    }
}
