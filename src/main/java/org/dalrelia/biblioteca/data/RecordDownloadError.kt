/*
 * Saves a download failure for the owner and book with an empty path, a zero value and the
 * exception message or a default text.
 */
package org.dalrelia.biblioteca.data

import org.dalrelia.biblioteca.data.local.DownloadEntity

internal suspend fun OfflineLibraryRepository.recordDownloadError(owner: String, bookId: String, error: Exception) {
    dao.download(
        DownloadEntity(
            owner,
            bookId,
            "",
            "Error",
            0,
            error.message ?: "Error de descarga"
        )
    )
}
