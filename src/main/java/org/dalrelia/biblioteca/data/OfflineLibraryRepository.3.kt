package org.dalrelia.biblioteca.data

import android.content.Context
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.dalrelia.biblioteca.data.local.DownloadEntity
import org.dalrelia.biblioteca.data.local.LibraryDao
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

class OfflineLibraryRepository(
    private val context: Context,
    private val api: LibraryApi?,
    private val dao: LibraryDao,
    override val content: Flow<SiteContent>,
) : LibraryRepository {
    private val mutex = Mutex()
    private val downloadMutex = Mutex()
    private val active = MutableStateFlow(Session())

    // Streams the book into a temporary file and moves it into place once it has been validated.
    override suspend fun download(id: String) {
        // One download runs at a time, so two calls for the same book never write the same .part
        // file together.
        downloadMutex.withLock {
            withContext(Dispatchers.IO) {
                val book = book(id)
                val userId = active.value.userId
                if (!book.canDownload) throw IllegalArgumentException("No tienes permiso para descargar este documento")
                if (!active.value.authenticated && content.first().config.registrationEnabled && !book.guestDownload)
                    throw IllegalStateException("Crea una cuenta e inicia sesión para guardar documentos sin conexión")
                val directory = File(context.filesDir, "publications").apply { mkdirs() }
                val destination = File(directory, "${fileName(userId, id)}.${book.format.lowercase()}")
                val temporary = File(directory, "${destination.name}.part")
                try {
                    dao.download(DownloadEntity(userId, id, "", "Downloading", 0))
                    // With remote off the body is null and the bundled asset is read instead.
                    val response = if (remoteEnabled) api!!.download(id) else null
                    response.use { body ->
                        val input = body?.byteStream() ?: context.assets.open(book.asset)
                        val totalBytes = body?.contentLength() ?: input.available().toLong()
                        if (totalBytes > 200L * 1024 * 1024) throw IllegalArgumentException("El archivo supera los 200 MB")
                        input.use { source ->
                            temporary.outputStream().use { target ->
                                val buffer = ByteArray(32 * 1024); var transferred = 0L; var lastProgress = -1
                                var read = source.read(buffer)
                                while (read != -1) {
                                    currentCoroutineContext().ensureActive()
                                    val limit = 200L * 1024 * 1024
                                    // Checked per chunk because the declared length can be unknown
                                    // (-1) or understate the real stream.
                                    if (transferred + read > limit) throw IllegalArgumentException("Archivo demasiado grande")
                                    target.write(buffer, 0, read); transferred += read
                                    // Capped at 99 so 100 is only recorded after validation and
                                    // the move; 5 MB of 20 MB gives 25.
                                    val progress = if (totalBytes > 0) ((transferred * 100) / totalBytes).toInt().coerceIn(0, 99) else 0
                                    // Writes a row only when the whole percent changes, so at most
                                    // about 100 updates per download.
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        dao.download(DownloadEntity(userId, id, "", "Downloading", progress))
                                    }
                                    read = source.read(buffer)
                                }
                                // Skipped when the length is unknown (-1); then progress also
                                // stays at 0.
                                if (totalBytes >= 0 && transferred != totalBytes)
                                    throw IllegalArgumentException("La descarga está incompleta")
                            }
                        }
                    }
                    FileValidator.validate(temporary, book.format, book.sha256)
                    // The book appears at its final path only after validation; the .part file
                    // shares the directory so the move can be atomic.
                    Files.move(temporary.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                    dao.download(DownloadEntity(userId, id, destination.absolutePath, "Downloaded", 100))
                    Engagement(context).download(book.title, id, true)
                } catch (exception: Exception) {
                    // Only the partial file is removed; an earlier copy at the destination is left
                    // as it was.
                    temporary.delete()
                    // The failure is recorded even when the coroutine has been cancelled.
                    withContext(NonCancellable) {
                        dao.download(DownloadEntity(userId, id, "", "Failed", 0, exception.message))
                    }
                    // Cancellation is stored as Failed but not reported as a failed download.
                    if (exception !is CancellationException) Engagement(context).download(book.title, id, false)
                    throw exception
                }
            }
        }
    }
}
