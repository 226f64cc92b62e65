/*
 * Renders one annotation of a lazy list as a Material card, chosen by index. The shared
 * AnnotationCard gets a snapshot holding only the reader's current book, or no books when that is
 * null. Opening parses the annotation's stored location as JSON into a Locator and hands it to
 * onGo; a location that fails to parse is swallowed by runCatching, so nothing happens. Deleting
 * goes to model.delete.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import org.json.JSONObject
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.ui.AnnotationCard
import org.readium.r2.shared.publication.Locator

class AnnotationCardItem(
    private val items: List<Annotation>,
    private val onGo: (Locator) -> Unit,
    private val model: ReaderViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val annotation = items[index]
        // Card supplies the ColumnScope receiver that the annotationCard extension needs.
        Card { annotationCard(annotation, onGo, model) }
    }
}

// The library's annotation card: "Abrir" moves the reader to the stored location, "Borrar" deletes it.
@Composable
private fun ColumnScope.annotationCard(annotation: Annotation, onGo: (Locator) -> Unit, model: ReaderViewModel) =
    AnnotationCard(LibrarySnapshot(books = listOfNotNull(model.book.value)), annotation,
        { note -> runCatching { Locator.fromJSON(JSONObject(note.location)) }.getOrNull()?.let(onGo) }, model::delete)(this)
