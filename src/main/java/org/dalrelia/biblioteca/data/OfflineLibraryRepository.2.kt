package org.dalrelia.biblioteca.data

import android.content.SharedPreferences
import androidx.room.withTransaction
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.dalrelia.biblioteca.data.local.AuthorEntity
import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.CategoryEntity
import org.dalrelia.biblioteca.data.local.CollectionEntity
import org.dalrelia.biblioteca.data.local.LibraryDao
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent
import retrofit2.HttpException

class OfflineLibraryRepository(
    private val db: LibraryDatabase,
    private val prefs: Preferences,
    private val api: LibraryApi?,
    private val dao: LibraryDao,
    private val readingCache: ReadingCache,
    private val timestamps: SharedPreferences,
    private val active: MutableStateFlow<Session>,
    override val content: Flow<SiteContent>,
) : LibraryRepository {
    private var contentEtag: String? = null
    private val mutex = Mutex()
    private val refreshMutex = Mutex()

    /**
     * Serialised so concurrent refreshes cannot interleave their clear-and-insert steps or ETag
     * updates. Without an API this is a no-op.
     */
    override suspend fun refresh() = refreshMutex.withLock {
        val api = api ?: return@withLock
        val response = api.bootstrap(contentEtag)
        // Catalogue unchanged since the last ETag: only mark it as checked
        if (response.code() == 304) {
            timestamps.edit().putLong("updated", System.currentTimeMillis()).apply()
            return@withLock
        }
        // The message lambda throws, so a failed status surfaces as HttpException rather than
        // IllegalStateException.
        check(response.isSuccessful) { throw HttpException(response) }
        val body = response.body() ?: throw IOException("No se recibió el catálogo")
        val books = body.books.map { it.copy(path = "") }
        val categories = books.map { it.category }.distinct().sorted()
        val authors = books.map { it.author }.distinct().sorted()
        // Clearing and reinserting all four tables in one transaction means readers never see a
        // half-filled catalogue, and any failure rolls back to the previous one.
        db.withTransaction {
            dao.clearBooks(); dao.clearCategories(); dao.clearAuthors(); dao.clearCollections()
            dao.books(books.map(BookEntity::from))
            dao.categories(categories.map { CategoryEntity(it, it) })
            dao.authors(authors.map { AuthorEntity(it, it) })
            dao.collections(books.map { CollectionEntity(it.collection, it.collection) }.distinct())
        }
        prefs.saveContent(body.content)
        // The ETag is kept only after the data is stored, so a failed write makes the next refresh
        // fetch the full catalogue. It lives in memory, so the first refresh after a restart
        // always does.
        contentEtag = response.headers()["ETag"]
        timestamps.edit().putLong("updated", System.currentTimeMillis()).apply()
    }

    override suspend fun book(id: String): Book = dao.book(id)?.model() ?: error("Documento no encontrado")

    private fun fileName(user: String, id: String) = MessageDigest.getInstance("SHA-256").digest("$user:$id".toByteArray()).joinToString("") { "%02x".format(it) }

    override suspend fun file(id: String, onProgress: (Long, Long) -> Unit): File {
        val downloaded = dao.download(active.value.userId, id)
        // A stored download is reused only if its file still exists on disk.
        if (downloaded?.state == "Downloaded" && File(downloaded.path).isFile) return File(downloaded.path)
        return withContext(Dispatchers.IO) {
            val target = book(id)
            readingCache.get(target) { download(id) }
        }
    }

}
