/*
 * Shows a row of text tabs above a horizontal pager, both driven by the same PagerState. The tab
 * row reads currentPage to pick the selected tab and to position the bar under it, and tapping a
 * tab animates the pager to that page. The pager shows pageNum pages and hands each page index to
 * the caller's content.
 */
package com.obvalia.compose.widget.pageindicator

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import com.obvalia.compose.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * 页面指示器属性
 * @param pagerState 滑动组件
 * @param pageNum 页面数量
 * @param tabs 指示器文案列表
 * @param indicatorHeight 指示器长度
 * @param indicatorWidth 指示器宽度
 * @param selectedColor 指示器文案选中颜色
 * @param unSelectedColor 指示器文案未选中颜色
 * @param indicatorColor 指示器颜色
 * @param content 滑动相应组件
 * @Description: 页面指示器
 */


@ExperimentalPagerApi
@Composable
fun PageIndicator(
  pagerState: PagerState,
  pageNum: Int,
  tabs: List<String>,
  indicatorHeight: Dp = dimensionResource(id = R.dimen.page_indicator_height),
  indicatorWidth: Dp = dimensionResource(id = R.dimen.dp20),
  selectedColor: Color = PageIndicatorConstant.selectedFontColor,
  unSelectedColor: Color = PageIndicatorConstant.unSelectedFontColor,
  indicatorColor: Color = PageIndicatorConstant.indicatorColor,
  content: @Composable (PagerScope.(Int) -> Unit)
) {
  // Fails fast with IllegalArgumentException before anything is composed, so for example pageNum =
  // 0 never reaches HorizontalPager as a zero page count.
  require(pageNum > 0) { "Error: PageIndicator pageNum argument is only for pageNum greater than 0" }
  // The scope is tied to this composition, so click-launched page animations are cancelled when
  // the indicator leaves the composition.
  val scope = rememberCoroutineScope()
  Column(modifier = Modifier.fillMaxWidth()) {
    // Because selectedTabIndex and the indicator both read pagerState.currentPage, swiping the
    // pager moves the highlight and the bar without any extra wiring.
    TabRow(
      selectedTabIndex = pagerState.currentPage,
      indicator = { tabPositions ->
        //Indicator位置
        val indicatorModifier = Modifier
          .tabIndicatorOffset(tabPositions[pagerState.currentPage])
          .wrapContentWidth()
          .height(indicatorHeight)
        //Indicator
        Box(modifier = indicatorModifier, contentAlignment = Alignment.Center) {
          // The outer box spans the selected tab's full width, and this inner bar of fixed
          // indicatorWidth is centred in it, so the bar keeps its width however wide the tab is.
          Box(
            modifier = Modifier
              .width(indicatorWidth)
              .height(indicatorHeight)
              .background(
                color = indicatorColor
              )
          )
        }
      },
      divider = {}
    ) {
      //跳转
      tabs.forEachIndexed { index, tab ->
        val tabModifier = Modifier.height(dimensionResource(id = R.dimen.page_indicator_tab_height))
        // This is recomputed on every recomposition from currentPage, so exactly the tab whose
        // index equals the current page is marked selected.
        val isTabSelected = pagerState.currentPage == index
        Tab(
          modifier = tabModifier,
          selected = isTabSelected,
          onClick = {
            scope.launch {
              // animateScrollToPage suspends while the pager animates, which is why it runs inside
              // scope.launch rather than directly in the click callback.
              pagerState.animateScrollToPage(page = index)
            }
          },
          text = {
            PageIndicatorTabText(
              pagerState = pagerState,
              index = index,
              selectedColor = selectedColor,
              unSelectedColor = unSelectedColor,
              tab = tab,
              indicatorColor = indicatorColor
            )
          },
          // 不产生任何交互的交互源
          interactionSource = remember {
            // emit drops every interaction and interactions is an empty flow, so pressed, hover
            // and ripple states never see an event; tryEmit returns true so callers treat the drop
            // as a success.
            object : MutableInteractionSource {
              override val interactions: Flow<Interaction> = emptyFlow()

              override suspend fun emit(interaction: Interaction) {}

              override fun tryEmit(interaction: Interaction): Boolean = true
            }
          }
        )
      }
    }
    // The pager reuses the same pagerState as the TabRow, which keeps the pages and the tabs in
    // step in both directions.
    HorizontalPager(
      count = pageNum,
      state = pagerState,
      modifier = Modifier.fillMaxSize()
    ) { page ->
      content(page)
    }
  }
}
