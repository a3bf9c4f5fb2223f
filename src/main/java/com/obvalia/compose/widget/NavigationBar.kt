/*
 * Draws a full-width bar 48dp high in the given background colour, with the title centred, a
 * tappable "<" at the start edge when showBack is set, and the caller's content at the end edge.
 */
package com.obvalia.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * The bar above a screen: the title in the middle, a back arrow on the left when shown, and what
 * the screen puts on the right.
 */
@Composable
fun NavigationBar(
    modifier: Modifier,
    title: String,
    textColor: Color,
    showBack: Boolean,
    titleFontSize: TextUnit,
    titleFontWeight: FontWeight,
    navigationBarBackgroundColor: Color,
    onBack: () -> Unit = {},
    rightContent: @Composable BoxScope.() -> Unit = {}
) {
    Box(modifier.background(navigationBarBackgroundColor).fillMaxWidth().height(48.dp)) {
        if (showBack) {
            // Clickable comes after the padding, so only the arrow itself takes the tap, not the
            // 16dp around it.
            Text("<", Modifier.align(Alignment.CenterStart).padding(horizontal = 16.dp).clickable { onBack() }, color = textColor)
        }
        Text(title, Modifier.align(Alignment.Center), color = textColor, fontSize = titleFontSize, fontWeight = titleFontWeight)
        // The right content gets its own box at the end edge, so alignments it makes in its
        // BoxScope are within that box, not the whole bar.
        Box(Modifier.align(Alignment.CenterEnd)) {
            rightContent()
        }
    }
}
