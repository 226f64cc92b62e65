/*
 * Renders one annotation as a padded column: book title, page and creation time, then optional
 * highlighted text, note and label, then open and delete buttons. Book titles come from the
 * snapshot given at construction, and both buttons only hand the annotation back through the
 * callbacks.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.displayTimestamp

class AnnotationCard(
    private val state: LibrarySnapshot,
    private val annotation: Annotation,
    private val onOpen: (Annotation) -> Unit,
    private val onDelete: (Annotation) -> Unit,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(
            Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Scans the snapshot's books by id. When none matches, the raw bookId is shown as the
            // title.
            val book = state.books.firstOrNull { it.id == annotation.bookId }
            val title = book?.title ?: annotation.bookId
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(
                "Página ${annotation.page} · ${displayTimestamp(annotation.createdAt)}",
                style = MaterialTheme.typography.labelMedium
            )
            // The tint keeps the annotation's color but forces alpha to 0.22, so even an opaque
            // color draws as a light wash behind the text.
            if (annotation.selectedText.isNotBlank()) Text(
                annotation.selectedText,
                Modifier
                    .background(Color(annotation.color).copy(alpha = .22f))
                    .padding(8.dp)
            )
            // A note or label that is empty or only whitespace is skipped rather than drawn as an
            // empty Text.
            if (annotation.note.isNotBlank()) Text(annotation.note)
            if (annotation.label.isNotBlank()) Text(annotation.label)
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Neither button acts on its own; each passes this same annotation to the caller.
                TextButton({ onOpen(annotation) }) { Text("Abrir") }
                TextButton({ onDelete(annotation) }) { Text("Borrar") }
            }
        }
    }
}
