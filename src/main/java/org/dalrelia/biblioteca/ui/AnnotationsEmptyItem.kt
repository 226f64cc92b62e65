/*
 * Lazy-list item with an empty-state message that names bookmarks or annotations, chosen by the
 * bookmarks flag, and says they can be made while reading.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AnnotationsEmptyItem(
    private val bookmarks: Boolean,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        EmptyState(
            "Todavía no hay ${if (bookmarks) "marcadores" else "anotaciones"}",
            "Puedes crearlos mientras lees."
        )
    }
}
