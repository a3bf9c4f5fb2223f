/*
 * Measures a tab whose optional text and icon slots are children tagged with layoutId "text" and
 * "icon". The width is the wider of the two placeables, and the height is one of two fixed tab
 * heights, chosen by whether both slots are present. The layout's placement block then passes the
 * placeables and the text baselines to placeBaseline, which picks a placement helper for the
 * combination present.
 */
package com.obvalia.compose.widget.pageindicator

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.LastBaseline
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

/**
 * @param text 指标文案
 * @param icon 指标标识
 * @Description: 页面指示器指标文案测量策略
 */


internal class TabBaselineMeasurePolicy(
  private val text: @Composable (() -> Unit)?,
  private val icon: @Composable (() -> Unit)?
) : MeasurePolicy {
  /**
   * first throws NoSuchElementException if a slot lambda is non-null but no child carries the
   * matching layoutId; text is measured with minHeight 0 so it keeps its natural height.
   */
  override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
    // 测量文字和图标
    val textPlaceable = text?.let {
      // 最小高度置为0后测量文字
      measurables.first { it.layoutId == "text" }
        .measure(constraints.copy(minHeight = 0))
    }
    val iconPlaceable = icon?.let {
      measurables.first { it.layoutId == "icon" }.measure(constraints)
    }
    // 最终的占用宽度
    val width = max(
      textPlaceable?.width ?: 0,
      iconPlaceable?.width ?: 0
    )
    // 最终的布局空间
    val containerHeight = if (textPlaceable != null && iconPlaceable != null) {
      // For example, text 80 px wide with a 24 px icon gives width 80 and TabHeight; with only one
      // slot, or none, TabHeightWithoutIcon is used, rounded with the current density.
      TabHeight.roundToPx()
    } else {
      TabHeightWithoutIcon.roundToPx()
    }

    return layout(
      width = width,
      height = containerHeight,
    ) {
      // Both baselines are null when there is no text placeable.
      placeBaseline(
        textPlaceable,
        iconPlaceable,
        this@measure,
        width,
        containerHeight,
        textPlaceable?.get(FirstBaseline),
        textPlaceable?.get(LastBaseline),
        this
      )
    }
  }

  private fun placeBaseline(
    textPlaceable: Placeable?,
    iconPlaceable: Placeable?,
    measureScope: MeasureScope,
    containerWidth: Int,
    containerHeight: Int,
    firstBaseline: Int?,
    lastBaseline: Int?,
    placementScope: Placeable.PlacementScope
  ) {
    placementScope.apply {
      when {
        // The !! cannot fail here, because both baselines were read from textPlaceable, which is
        // non-null in this branch.
        textPlaceable != null && iconPlaceable != null -> {
          placeTextAndIcon(
            this,
            measureScope,
            textPlaceable,
            iconPlaceable,
            containerWidth,
            containerHeight,
            firstBaseline!!,
            lastBaseline!!
          )
        }
        textPlaceable != null -> {
          // 仅有文字的情况
          placeSingle(
            this,
            textPlaceable,
            containerHeight
          )
        }
        // If neither slot exists, no branch matches and nothing is placed inside the zero-width
        // layout.
        iconPlaceable != null -> {
          // 当前无文字的情况
          placeSingle(
            this,
            iconPlaceable,
            containerHeight
          )
        }
      }
    }
  }
}
