/*
 * Shows a destination's title on one line, cutting overflow with an ellipsis so long titles fit
 * narrow tabs.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun NavigationTabLabel(dest: Destination) {
    Text(
        text = dest.title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
