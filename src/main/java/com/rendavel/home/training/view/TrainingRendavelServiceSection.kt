/*
 * Shows a titled, horizontally scrolling row of ad-backed service cards on the training screen,
 * reporting an impression for each card and a click plus route navigation when one is tapped. The
 * public section composable lays out the heading and a LazyRow, then hands each AdItem, in list
 * order, to the private card composable. The card chooses between a Lottie animation and a static
 * image based on the item's firstMaterialNotNull URL. The only shared state is the AdFishHelper
 * singleton used for tracking, and the possibly null activity is passed straight through to
 * routing.
 */
package com.rendavel.home.training.view

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.obvalia.common.ad.AdFishHelper
import cn.obvalia.common.ad.model.AdItem

import coil.compose.AsyncImage

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.rendavel.home.R
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Draws one card, 100dp wide, with a 120dp rounded media box above a single-line title; an empty
 * list of items simply produces an empty row.
 */
@Composable
private fun TrainingRendavelServiceCard(
    item: AdItem,
    onClick: () -> Unit,
) {
    // 提取素材地址，仅使用图片/Lottie
    val url = item.firstMaterialNotNull?.url
    // 固定卡片宽度，高度随图片与标题
    val interactionSource = remember { MutableInteractionSource() }
    // A null indication removes the ripple on tap. The remembered interaction source keeps the
    // same instance across recompositions.
    Column(
        modifier =
            Modifier
                .width(100.dp)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(colorResource(R.color.s)),
            contentAlignment = Alignment.Center,
        ) {
            // The extension check ignores case, so "a.json" and "a.JSON" both take the Lottie
            // branch; any other URL, or a null one, goes to AsyncImage.
            if (url != null && url.endsWith(".json", ignoreCase = true)) {
                // The composition loads from the network asynchronously and stays null until it is
                // ready.
                val composition by rememberLottieComposition(LottieCompositionSpec.Url(url))
                val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
                // Until the composition is available, the box shows only its background colour.
                composition?.let { comp ->
                    LottieAnimation(
                        composition = comp,
                        progress = { progress },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            } else {
                // Crop scales the image to fill the whole 120dp box and cuts off any overflow
                // instead of leaving empty bands.
                AsyncImage(
                    model = url,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // A missing title falls back to an empty string, so the text line and this 15dp gap keep
        // the card height steady.
        Spacer(Modifier.height(15.dp))
        // 文本：16sp、G 颜色、单行省略
        Text(
            text = item.title ?: "",
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(R.color.g),
            fontSize = 16.sp,
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * 训练页-伴鱼服务区块：标题 + 横向滚动的服务卡片列表
 * - 标题 20sp/Bold/E，左 15dp、右 20dp
 * - 标题与卡片间距 14dp
 * - 卡片间距 14dp，列表左右留白 15dp
 */
@Composable
fun TrainingRendavelServiceSection(
    activity: Activity?,
    adItems: List<AdItem>,
    modifier: Modifier = Modifier,
) {
    // 容器：占满宽度，上 24dp、下 10dp
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(top = 24.dp, bottom = 10.dp),
    ) {
        // 标题：20sp Bold E；左 padding 15，右 padding 20
        Text(
            text = "伴鱼服务",
            modifier =
                Modifier
                    .padding(start = 15.dp, end = 20.dp),
            color = colorResource(R.color.e),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
        )

        Spacer(Modifier.height(14.dp))

        // LazyRow 作为横向滚动容器，item 间距 14dp，左右 padding 15
        LazyRow(
            contentPadding = PaddingValues(horizontal = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The index is unused. Because LazyRow disposes items that scroll out of view, a card
            // that leaves and then re-enters composition reports its impression again.
            itemsIndexed(adItems) { _, item ->
                // 逐项曝光打点：每个 item 进入组合时上报一次
                LaunchedEffect(item) {
                    // The effect is keyed on the item, so it runs once per composition entry and
                    // again whenever a different item takes this slot.
                    AdFishHelper.getInstance().trackImpression(item)
                }
                // The click is tracked before routing starts, and the item's clickUrl is passed as
                // is, with a fresh Param for each tap.
                TrainingRendavelServiceCard(
                    item = item,
                    onClick = {
                        AdFishHelper.getInstance().trackClick(item)
                        RouterConstants.openRoute(activity, item.clickUrl, Param())
                    },
                )
            }
        }
    }
}
