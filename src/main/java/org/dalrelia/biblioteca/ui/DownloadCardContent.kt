/*
 * Renders the body of a download card as a composable that branches on the download state string.
 * It shows progress while downloading, read and remove actions once downloaded, and an error with
 * retry otherwise. Callbacks receive either the whole book or only its id, so the caller looks up
 * ids itself.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.DownloadInfo

class DownloadCardContent(
    private val book: Book,
    private val info: DownloadInfo,
    private val onDownload: (String) -> Unit,
    private val onRead: (Book) -> Unit,
    private val onRemove: (String) -> Unit,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(text = book.title, style = MaterialTheme.typography.titleMedium)
            // States are matched by exact string, so any other value, including a difference in
            // case, falls into the error branch.
            if (info.state == "Downloading") {
                Text(text = "Descargando ${info.percent}%")
                // The percent is scaled to the indicator's 0 to 1 range, so 45 becomes 0.45.
                LinearProgressIndicator(
                    progress = { info.percent / 100f },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else if (info.state == "Downloaded") {
                Text(text = "Disponible sin conexión")
                Row {
                    TextButton(onClick = { onRead(book) }) {
                        Text("Leer")
                    }
                    // Removal and retry pass the book id, while reading passes the whole book.
                    TextButton(onClick = { onRemove(book.id) }) {
                        Text("Eliminar")
                    }
                }
            } else {
                // Any other state shows info.error in the theme's error color.
                Text(text = info.error, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = { onDownload(book.id) }) {
                    Text("Reintentar")
                }
            }
        }
    }
}
