/*
 * Streams a book into a file, from the remote API when one exists and otherwise from the bundled
 * asset, reporting progress and capping the size.
 */
package org.dalrelia.biblioteca.data

import java.io.File

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive

import org.dalrelia.biblioteca.domain.Book

internal suspend fun OfflineLibraryRepository.fillFile(
    file: File,
    bookId: String,
    book: Book,
    report: (Long, Long) -> Unit
) {
    val response = api?.read(bookId)
    response.use {
        // Total stays 0 when the bundled asset is read.
        val total = response?.contentLength() ?: 0L
        // Without a remote response the bundled asset is copied instead
        val input = response?.byteStream() ?: context.assets.open(book.asset)
        input.use { content ->
            file.outputStream().use { output ->
                val buffer = ByteArray(32 * 1024)
                var copied = 0L
                var size = content.read(buffer)
                while (size != -1) {
                    // Cancellation is checked before each chunk, so a cancelled coroutine stops
                    // copying.
                    coroutineContext.ensureActive()
                    copied += size
                    // 209,715,200 bytes is 200 × 1024 × 1024; the check comes before the write, so
                    // the chunk that crosses the limit is never written.
                    if (copied > 209_715_200L) {
                        throw IllegalArgumentException("El documento supera 200 MB")
                    }
                    output.write(buffer, 0, size)
                    report(copied, total)
                    size = content.read(buffer)
                }
            }
        }
    }
}
