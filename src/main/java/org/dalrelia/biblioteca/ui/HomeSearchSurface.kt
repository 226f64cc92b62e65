/*
 * Draws a tappable box shaped like a search bar that only calls onSearch when pressed. It holds no
 * text field and no state, so the placeholder text shown inside never changes.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HomeSearchSurface(onSearch: () -> Unit) {
    // Giving Surface an onClick makes the whole bordered box one click target. The 2dp
    // primary-colour border sets it apart from the surface colour behind it.
    Surface(
        onClick = onSearch,
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
    ) {
        // fillMaxWidth stretches the row, and so the surface, across the full width the parent
        // offers.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description makes accessibility services skip the icon and read only
            // the placeholder text.
            Icon(Icons.Rounded.Search, null)
            Spacer(Modifier.width(12.dp))
            // Alpha 0.72 on the inherited onSurface colour dims the placeholder so it reads as a
            // hint rather than entered text.
            Text(
                "Buscar libro, autor o categoría",
                style = MaterialTheme.typography.titleSmall,
                color = LocalContentColor.current.copy(alpha = 0.72f),
            )
        }
    }
}
