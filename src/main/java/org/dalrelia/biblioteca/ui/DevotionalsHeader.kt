/*
 * Renders a lazy-list header item: the configured devotional title, today's date formatted by
 * displayDate in the secondary colour, and a text button that calls onRefresh.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.SiteContent
import org.dalrelia.biblioteca.domain.displayDate

@Composable
context(site: SiteContent, today: String, onRefresh: () -> Unit)
internal fun LazyItemScope.DevotionalsHeader() {
    Text(site.config.devotionalTitle, style = MaterialTheme.typography.headlineLarge)
    Text(displayDate(today), color = MaterialTheme.colorScheme.secondary)
    TextButton(onClick = onRefresh) { Text("Actualizar devocional") }
}
