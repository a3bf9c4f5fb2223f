package com.obvalia.compose.widget.pageindicator

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

/**
 * @Description: 页面指示器默认颜色
 */
object PageIndicatorConstant {
  // Dark grey for the tab of the current page.
  val selectedFontColor: Color = Color(0xFF333333)

  // Light grey for the other tabs.
  val unSelectedFontColor: Color = Color(0xFF999999)

  // Blue accent for the bar under the current tab.
  val indicatorColor: Color = Color(0xFF1E88E5)
}

// Tab heights read by TabBaselineMeasurePolicy: with both text and icon, and with only one of them.
internal val TabHeight: Dp = 72.dp
internal val TabHeightWithoutIcon: Dp = 48.dp

// Distance from the bottom of the tab to the text's last baseline when an icon sits above it.
private val TextBaselineFromBottom: Dp = 14.dp

// Distance from the bottom of the icon to the text's first baseline.
private val IconDistanceFromBaseline: Dp = 20.dp

/**
 * @param pagerState 滑动组件
 * @param index 指示器文案下标
 * @param selectedColor 指示器文案选中颜色
 * @param unSelectedColor 指示器文案未选中颜色
 * @param tab 指示器文案
 * @param indicatorColor 指示器颜色
 * @Description: 页面指示器文案
 */
@ExperimentalPagerApi
@Composable
fun PageIndicatorTabText(
  pagerState: PagerState,
  index: Int,
  selectedColor: Color,
  unSelectedColor: Color,
  tab: String,
  indicatorColor: Color
) {
  // The colour follows pagerState.currentPage, so it changes as soon as the pager settles on a
  // page. indicatorColor is not drawn here: PageIndicator draws the bar itself.
  val color = if (pagerState.currentPage == index) selectedColor else unSelectedColor
  val text: @Composable () -> Unit = { Text(text = tab, color = color) }
  Layout(
    {
      Box(Modifier.layoutId("text")) { text() }
    },
    measurePolicy = TabBaselineMeasurePolicy(text = text, icon = null)
  )
}

/**
 * Places the icon above the text: the text's last baseline sits [TextBaselineFromBottom] above the
 * bottom, and the icon's bottom [IconDistanceFromBaseline] above the text's first baseline. Both
 * are centred horizontally in [containerWidth].
 */
internal fun placeTextAndIcon(
  placementScope: Placeable.PlacementScope,
  measureScope: MeasureScope,
  textPlaceable: Placeable,
  iconPlaceable: Placeable,
  containerWidth: Int,
  containerHeight: Int,
  firstBaseline: Int,
  lastBaseline: Int
) {
  val textY = containerHeight - lastBaseline - with(measureScope) { TextBaselineFromBottom.roundToPx() }
  val iconY = (textY + firstBaseline - with(measureScope) { IconDistanceFromBaseline.roundToPx() } - iconPlaceable.height)
    .coerceAtLeast(0)
  placementScope.apply {
    textPlaceable.placeRelative((containerWidth - textPlaceable.width) / 2, textY)
    iconPlaceable.placeRelative((containerWidth - iconPlaceable.width) / 2, iconY)
  }
}

/**
 * Places [placeable] at x = 0, centred vertically in [containerHeight].
 */
internal fun placeSingle(
  placementScope: Placeable.PlacementScope,
  placeable: Placeable,
  containerHeight: Int
) {
  placementScope.apply {
    placeable.placeRelative(0, (containerHeight - placeable.height) / 2)
  }
}
