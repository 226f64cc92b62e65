/*
 * Contract for the app's data source. Flows publish site content, the library snapshot, session,
 * reader settings and connectivity. Suspend functions handle account, progress, annotation,
 * favorite and download operations. Some members have defaults that an implementation may leave
 * alone: refreshAccount and clearReadingCache do nothing, lastUpdated is 0, notices returns an
 * empty list, and recover returns a Spanish message saying email recovery is unavailable.
 */
package org.dalrelia.biblioteca.domain

import java.io.File
import kotlinx.coroutines.flow.Flow

interface LibraryRepository {
    val content: Flow<SiteContent>
    val library: Flow<LibrarySnapshot>
    val session: Flow<Session>
    val settings: Flow<ReaderSettings>
    val online: Flow<Boolean>
    suspend fun initialize()
    suspend fun refresh()
    suspend fun refreshAccount() {}
    suspend fun book(id: String): Book?
    suspend fun file(id: String, onProgress: (copied: Long, total: Long) -> Unit = { _, _ -> }): File
    val lastUpdated: Long get() = 0
    suspend fun recover(email: String): String = "La recuperación por correo no está disponible"
    suspend fun notices(device: String): List<InstitutionalNotice> = emptyList()
    suspend fun progress(id: String): Progress?
    suspend fun login(email: String, password: String)
    suspend fun register(name: String, email: String, password: String, acceptPrivacy: Boolean)
    suspend fun logout()
    suspend fun deleteAccount(password: String)
    suspend fun saveProgress(progress: Progress)
    suspend fun saveAnnotation(annotation: Annotation)
    suspend fun deleteAnnotation(annotation: Annotation)
    suspend fun updateSettings(settings: ReaderSettings)
    suspend fun favorite(id: String)
    suspend fun download(id: String)
    suspend fun removeDownload(id: String)
    suspend fun sync()
    val remoteEnabled: Boolean
    /**
     * The default returns 0L to 0L, so callers get zeros unless an implementation overrides it.
     */
    suspend fun storageUsage(): Pair<Long, Long> = 0L to 0L
    suspend fun clearReadingCache() {}
}
