/*
 * Builds the rating dialog in code: two five-star bars that step by whole stars, a reason field,
 * and confirm and close buttons. Both buttons report through onAnswer with the current ratings and
 * text. The dialog cannot be cancelled, so it closes only through one of the two buttons.
 */
package cn.obvalia.junior.afterclass.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import cn.obvalia.junior.afterclass.R

/**
 * Asks after a lesson how the student liked the teacher and the courseware, one to five stars
 * each, and why; the answer says whether the student confirmed or closed.
 */
object EnjoySetDialog {
    @JvmStatic
    fun show(activity: Activity?, lessonId: Long, roomId: Long, onAnswer: (Boolean, Int, Int, String) -> Unit) {
        // Without an activity nothing is shown and onAnswer is never called.
        val context = activity ?: return
        val teacher = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val courseware = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val reason = EditText(context).apply { setHint(R.string.enjoy_sets_reason) }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.enjoy_sets_teacher) })
            addView(teacher, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(TextView(context).apply { setText(R.string.enjoy_sets_courseware) })
            addView(courseware, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(reason)
        }
        // The ratings are read when a button is tapped, not when the dialog opens. A bar left
        // untouched gives 0, and stepSize 1 makes toInt exact, so 4.0 gives 4.
        val answer = { confirm: Boolean -> onAnswer(confirm, teacher.rating.toInt(), courseware.rating.toInt(), reason.text.toString()) }
        AlertDialog.Builder(context).setView(content).setCancelable(false)
            .setPositiveButton(R.string.enjoy_sets_confirm) { _, _ -> answer(true) }
            .setNegativeButton(R.string.enjoy_sets_close) { _, _ -> answer(false) }
            .show()
    }
}
