package com.obvalia.compose.widget.swiperefresh.indicator

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obvalia.talk.baselogic.R

/**
 * The fish that turns as the content is pulled: a full turn at [value] 1.
 */
@Composable
fun RotateFishIndicator(value: Float) {
    Image(painterResource(R.drawable.refresh_fish), "refreshing", Modifier.size(32.dp).rotate(value * 360f))
}
