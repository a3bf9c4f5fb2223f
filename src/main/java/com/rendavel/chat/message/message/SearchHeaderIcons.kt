/*
 * Lays out the header's two tappable icons, search then group, in a row with a gap between them
 * and extra space after the last. Each click builds a fresh action object bound to the fragment,
 * so no click state is kept between taps. Both icons share one size dimension.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import com.rendavel.chat.R

class SearchHeaderIcons(private val fragment: MessageComposeFragment) {

    @Composable
    fun BoxScope.composeHeaderIcons() {
        // Local vals recreated on each composition, used only as accessibility descriptions for
        // the two icons.
        val SEARCH_ICON_DESC = "search"
        val GROUP_ICON_DESC = "group"
        Row {
            Image(
                painter = painterResource(id = R.drawable.B),
                contentDescription = SEARCH_ICON_DESC,
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.i))
                    .clickable { SearchClickAction(fragment).openSearch() },
            )
            Spacer(
                Modifier.width(dimensionResource(id = R.dimen.l))
            )
            Image(
                painter = painterResource(id = R.drawable.y),
                contentDescription = GROUP_ICON_DESC,
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.i))
                    .clickable { GroupClickAction(fragment).openGroup() },
            )
            // Trailing space after the group icon, sized by its own dimension rather than the gap
            // used between the icons.
            Spacer(
                Modifier.width(dimensionResource(id = R.dimen.d))
            )
        }
    }
}
