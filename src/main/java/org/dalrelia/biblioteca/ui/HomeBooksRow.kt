/*
 * Shows the library's books in a horizontal scrolling row, newest first by publishedAt. Each book
 * gets a 174dp-wide card, and tapping it passes that book's id to onBook.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.dalrelia.biblioteca.domain.LibrarySnapshot

@Composable
fun HomeBooksRow(
    state: LibrarySnapshot,
    onBook: (String) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The sort runs inside the row content, so it is redone on each recomposition of that
        // block. The sort is stable, so books with equal publishedAt keep their list order.
        val newest = state.books.sortedByDescending { it.publishedAt }
        // Keying by id lets each card keep its item state when the order changes.
        items(newest, key = { it.id }) { book ->
            BookCard(book, state, Modifier.width(174.dp)) { onBook(book.id) }
        }
    }
}
