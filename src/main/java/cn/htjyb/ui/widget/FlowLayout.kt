/*
 * Lays children out in wrapping rows. onMeasure measures each child with its margins, then runs
 * placeChildren with a placer that does nothing, only to learn the rows' total height. onLayout
 * runs the same walk again, this time laying out each child, so the measured height and the
 * laid-out positions come from one rule. The layout-params overrides give every child
 * MarginLayoutParams, which placeChildren casts to.
 */
package cn.htjyb.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out in rows, left to right, starting a new row where the next one does not
 * fit; each child keeps its margins.
 */
class FlowLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /** Removes every child. */
    fun clear() = removeAllViews()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (i in 0 until childCount) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Only the returned row height is wanted here; the padding is then added above and below.
        val height = placeChildren(width) { _, _, _ -> } + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeChildren(r - l) { child, left, top ->
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    /** Hands each child its place in rows [width] wide; the height the rows take. */
    private fun placeChildren(width: Int, place: (View, Int, Int) -> Unit): Int {
        // Rows fill the space inside the padding, and x and y count from the padding's top left
        // corner.
        val rowWidth = width - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val params = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
            // A child moves to a new row only when its row already holds something, so a child
            // wider than the row still gets a row to itself. With rowWidth 300, x 250 and a child
            // 80 wide with margins, 330 > 300 starts a new row at x 0.
            if (x > 0 && x + childWidth > rowWidth) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            place(child, paddingLeft + x + params.leftMargin, paddingTop + y + params.topMargin)
            x += childWidth
            rowHeight = maxOf(rowHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
        }
        return y + rowHeight
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams): Boolean = p is MarginLayoutParams
}
