/*
 * Shows one devotional of a reading plan with its position, minutes, title and verse, a button
 * opening its plan route, and a chip that toggles it in the shared completed set, which is also
 * saved to preferences.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.Devotional

@Composable
internal fun ReadingPlanCard(
    index: Int,
    item: Devotional,
    onNavigate: (String) -> Unit,
    engagement: Engagement,
    completed: MutableState<Set<String>>,
) {
    Column(modifier = Modifier.padding(18.dp)) {
        // Index is zero-based, so index 0 shows as Lectura 1.
        Text(
            "Lectura ${index + 1} · ${readingMinutes(item)} min",
            style = MaterialTheme.typography.labelMedium,
        )
        Text(item.title, style = MaterialTheme.typography.titleLarge)
        Text(item.verse, style = MaterialTheme.typography.bodyMedium)
        Row {
            TextButton(onClick = { onNavigate("plan-devotional/${item.id}") }) { Text("Leer") }
            val isDone = item.id in completed.value
            // Clicking copies the set, adds the id or removes it if already present, assigns the
            // copy so the state changes, and saves it under planDone with an asynchronous apply.
            FilterChip(
                selected = isDone,
                onClick = {
                    val updated = completed.value.toMutableSet()
                    if (!updated.add(item.id)) updated.remove(item.id)
                    completed.value = updated
                    engagement.prefs.edit().putStringSet("planDone", updated).apply()
                },
                label = { Text("Completada") },
            )
        }
    }
}
