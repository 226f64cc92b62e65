/*
 * Adapts a book list into a lazy-list item renderer, drawing each row from the shared library
 * snapshot.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.LibrarySnapshot

class CatalogBookItem(
    private val items: List<Book>,
    private val state: LibrarySnapshot,
    private val onBook: (Book) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this throws.
        val book = items[index]
        BookRow(book, state) { onBook(book) }
    }
}
