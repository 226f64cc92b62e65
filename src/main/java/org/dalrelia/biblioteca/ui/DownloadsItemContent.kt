/*
 * Draws one row of the downloads list: the download at the given index is matched by book id
 * against the library snapshot, and the book, the download and the three callbacks go to
 * DownloadCardContent inside a Card.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.DownloadInfo
import org.dalrelia.biblioteca.domain.LibrarySnapshot

class DownloadsItemContent(
    private val items: List<DownloadInfo>,
    private val state: LibrarySnapshot,
    private val onDownload: (String) -> Unit,
    private val onRead: (Book) -> Unit,
    private val onRemove: (String) -> Unit,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val d = items[index]
        // Downloads whose book is no longer in the library are not shown.
        val b = state.books.find { it.id == d.bookId } ?: return
        // this is the Card's column scope, which the card content is invoked with.
        Card { DownloadCardContent(b, d, onDownload, onRead, onRemove)(this) }
    }
}
