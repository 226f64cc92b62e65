/*
 * Implements the library repository over a Room database, a preferences store, a session store and
 * an optional remote API, and runs fully offline when the API is null. The active session lives in
 * a MutableStateFlow: changing it restarts the library snapshot flow, and user data is read and
 * written under its userId. Progress and annotation writes go into the database together with a
 * pending row in one transaction, followed by scheduleSync. sync later pushes those pending rows,
 * acknowledges each one and pulls the server's state back. Three separate mutexes serialize
 * account and sync work, downloads, and catalogue refreshes.
 */
package org.dalrelia.biblioteca.data

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.room.withTransaction
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.dalrelia.biblioteca.data.local.AuthorEntity
import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.BookmarkEntity
import org.dalrelia.biblioteca.data.local.CategoryEntity
import org.dalrelia.biblioteca.data.local.CollectionEntity
import org.dalrelia.biblioteca.data.local.DownloadEntity
import org.dalrelia.biblioteca.data.local.FavoriteEntity
import org.dalrelia.biblioteca.data.local.HighlightEntity
import org.dalrelia.biblioteca.data.local.LibraryDao
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.NoteEntity
import org.dalrelia.biblioteca.data.local.PendingEntity
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.local.ReadingProgressEntity
import org.dalrelia.biblioteca.data.local.SessionStore
import org.dalrelia.biblioteca.data.remote.DeleteAccountRequest
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.data.remote.LoginRequest
import org.dalrelia.biblioteca.data.remote.LoginResponse
import org.dalrelia.biblioteca.data.remote.RegisterRequest
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.domain.ReadingRules
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent
import retrofit2.HttpException

// The OfflineLibraryRepository class: its constructor, its state, and the code for connectivity,
// notices, account recovery, storage usage, cache clearing, catalog initialization and refresh,
// files and downloads, favorites, progress, annotations, the account and sync.
class OfflineLibraryRepository(
    internal val context: Context,
    private val db: LibraryDatabase,
    private val prefs: Preferences,
    private val vault: SessionStore,
    internal val api: LibraryApi?,
    private val scheduleSync: () -> Unit,
) : LibraryRepository {
    internal val dao: LibraryDao = db.dao()
    internal val gson = Gson()
    /**
     * Held by refreshAccount, logout, deleteAccount and sync, so these four never run at the same
     * time as each other; login and register do not take it.
     */
    private val mutex = Mutex()
    /**
     * Shared by download and removeDownload, so a removal waits until an in-flight download has
     * finished or failed.
     */
    private val downloadMutex = Mutex()
    /**
     * Held for the whole of refresh, which both sync and acceptSession call, so two catalogue
     * rewrites cannot overlap.
     */
    private val refreshMutex = Mutex()
    private val readingCache = ReadingCache(File(context.cacheDir, "reading-v2"))
    private val timestamps: SharedPreferences = context.getSharedPreferences("catalog_status", Context.MODE_PRIVATE)
    /**
     * ETag of the last fully applied catalogue. It is kept only in memory, so the first refresh
     * after the repository is created sends no ETag.
     */
    private var contentEtag: String? = null
    /**
     * Seeded from whatever session the vault holds; acceptSession, refreshAccount, logout and
     * deleteAccount replace it, always after the vault has been updated.
     */
    internal val active = MutableStateFlow(vault.session())
    override val session: StateFlow<Session> = active
    override val settings: Flow<ReaderSettings> = prefs.settings
    override val content: Flow<SiteContent> = prefs.content
    override val remoteEnabled: Boolean = api != null

    /**
     * Sends the current connectivity once when collection starts, then whatever OnlineCallback
     * sends through this channel. The callback is unregistered when the collector stops, and
     * distinctUntilChanged drops repeated values.
     */
    override val online: Flow<Boolean> = callbackFlow {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val callback = OnlineCallback(this, manager)
        manager.registerDefaultNetworkCallback(callback)
        trySend(manager.isOnline())
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    /**
     * flatMapLatest cancels the previous user's snapshot flow whenever active changes, so after a
     * login or logout only the new session's library is emitted.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val library: Flow<LibrarySnapshot> = active.flatMapLatest { current -> libraryFor(current) }

    private fun libraryFor(session: Session): Flow<LibrarySnapshot> = flow { emitLibrary(this, session) }

    /**
     * Read from the catalog_status preferences, so it survives restarts; it is 0 until a refresh
     * has recorded a time.
     */
    override val lastUpdated: Long
        get() = timestamps.getLong("updated", 0L)

    override suspend fun notices(device: String): List<InstitutionalNotice> =
        api?.notices(device).orEmpty()

    /**
     * Returns the server's message field, or the Spanish fallback when there is no API or the
     * reply has no message entry.
     */
    override suspend fun recover(email: String): String =
        api?.recover(mapOf("email" to email))?.get("message")
            ?: "No hay un servidor conectado"

    /**
     * Returns downloaded bytes first and reading-cache bytes second. Download rows with a blank
     * path count as zero. A missing cache directory gives null from listFiles and counts as 0, and
     * only the direct entries of each directory are summed.
     */
    override suspend fun storageUsage(): Pair<Long, Long> = withContext(Dispatchers.IO) {
        // first() takes one snapshot of the downloads flow instead of observing it.
        val downloads = dao.downloads(session.value.userId).first().sumOf { item ->
            if (item.path.isBlank()) {
                0L
            } else {
                File(item.path).length()
            }
        }
        val cache = listOf("reading-v2", "reading-positions").sumOf { name ->
            File(context.cacheDir, name).listFiles()?.sumOf { it.length() } ?: 0L
        }
        downloads to cache
    }

    override suspend fun clearReadingCache(): Unit = withContext(Dispatchers.IO) {
        readingCache.clear()
        // Only the entries of reading-positions are deleted; the directory itself stays.
        File(context.cacheDir, "reading-positions").listFiles()?.forEach { it.delete() }
    }

    override suspend fun initialize(): Unit = withContext(Dispatchers.IO) {
        // recoverDownloads runs before anything else. The cache sweep then deletes entries whose
        // modification time is more than 3,600,000 ms before now: a file touched two hours ago is
        // removed, one touched ten minutes ago stays.
        dao.recoverDownloads()
        // Drop reading cache files older than an hour.
        File(context.cacheDir, "reading").listFiles()
            ?.filter { file -> file.lastModified() < System.currentTimeMillis() - 3_600_000 }
            ?.forEach { file -> file.delete() }
        // With a server the bundled catalogue is never seeded; a signed-in user only gets a sync
        // scheduled.
        if (remoteEnabled) {
            if (session.value.authenticated) scheduleSync()
            return@withContext
        }
        // Without a server, seed the catalog and site content from bundled data.
        val packages = context.assets.open("catalog.json").bufferedReader().use<_, List<BookPackage>> {
            gson.fromJson(it, BookListType().type)
        }
        // Seeding runs in one transaction, so a failure part way through leaves no partly seeded
        // catalogue.
        db.withTransaction { seedLibrary(packages) }
        prefs.saveContent(DemoContent.create())
    }

    override suspend fun refresh() = refreshMutex.withLock {
        val api = api ?: return@withLock
        val response = api.bootstrap(contentEtag)
        // Catalogue unchanged since the last ETag: only mark it as checked
        if (response.code() == 304) {
            timestamps.edit().putLong("updated", System.currentTimeMillis()).apply()
            return@withLock
        }
        // The lazy message itself throws, so an unsuccessful response surfaces as HttpException
        // rather than IllegalStateException.
        check(response.isSuccessful) { throw HttpException(response) }
        val body = response.body() ?: throw IOException("No se recibió el catálogo")
        // Server books get an empty asset path.
        val books = body.books.map { it.copy(asset = "") }
        // Categories and authors are derived from the books, deduplicated and sorted, using the
        // same string as id and name. Books in Historia, Arte and Historia give Arte, Historia.
        val categories = books.map { it.category }.distinct().sorted()
        val authors = books.map { it.author }.distinct().sorted()
        // Clearing and reinserting share one transaction, so readers see either the old or the new
        // catalogue, never a half-cleared one.
        db.withTransaction {
            dao.clearBooks(); dao.clearCategories(); dao.clearAuthors(); dao.clearCollections()
            dao.books(books.map(BookEntity::from))
            dao.categories(categories.map { CategoryEntity(it, it) })
            dao.authors(authors.map { AuthorEntity(it, it) })
            dao.collections(books.map { CollectionEntity(it.collection, it.collection) }.distinct())
        }
        prefs.saveContent(body.content)
        // Stored only after the database and site content are saved, so a failure earlier keeps
        // the old ETag and the next refresh fetches again.
        contentEtag = response.headers()["ETag"]
        timestamps.edit().putLong("updated", System.currentTimeMillis()).apply()
    }

    override suspend fun book(id: String): Book = dao.book(id)?.model() ?: error("Documento no encontrado")

    /**
     * Lowercase hex SHA-256 of "user:id", always 64 characters. Two users saving the same book get
     * different file names, and the book id does not appear in the name.
     */
    private fun fileName(user: String, id: String) = MessageDigest.getInstance("SHA-256").digest("$user:$id".toByteArray()).joinToString("") { "%02x".format(it) }

    override suspend fun file(id: String, onProgress: (Long, Long) -> Unit): File {
        val downloaded = dao.download(active.value.userId, id)
        // A completed download is used only if its file still exists; otherwise the book goes
        // through readingCache.get with fillFile and the caller's onProgress.
        if (downloaded?.state == "Downloaded" && File(downloaded.path).isFile) return File(downloaded.path)
        return withContext(Dispatchers.IO) {
            val target = book(id)
            readingCache.get(target) { fillFile(it, id, target, onProgress) }
        }
    }

    // Streams the book into a temporary file and moves it into place once it has been validated.
    override suspend fun download(id: String) {
        downloadMutex.withLock {
            withContext(Dispatchers.IO) {
                val book = book(id)
                val userId = active.value.userId
                // Guests are refused when registration is enabled and the book is not marked for
                // guest download. With registration disabled, guests may download anything whose
                // canDownload is set.
                if (!book.canDownload) throw IllegalArgumentException("No tienes permiso para descargar este documento")
                if (!active.value.authenticated && content.first().config.registrationEnabled && !book.guestDownload)
                    throw IllegalStateException("Crea una cuenta e inicia sesión para guardar documentos sin conexión")
                val directory = File(context.filesDir, "publications").apply { mkdirs() }
                val destination = File(directory, "${fileName(userId, id)}.${book.format.lowercase()}")
                // Bytes land in a .part sibling first, so the destination only ever holds a
                // validated file.
                val temporary = File(directory, "${destination.name}.part")
                try {
                    // A Downloading row at 0 percent with a blank path is written before any byte
                    // is read.
                    dao.download(DownloadEntity(userId, id, "", "Downloading", 0))
                    // Offline, response is null, use accepts the null, and the bytes come from the
                    // bundled asset instead.
                    val response = if (remoteEnabled) api!!.download(id) else null
                    response.use { body ->
                        val input = body?.byteStream() ?: context.assets.open(book.asset)
                        val totalBytes = body?.contentLength() ?: input.available().toLong()
                        // 200 MB is 209,715,200 bytes. A declared larger size is rejected before
                        // writing; an unknown length of -1 passes this check.
                        if (totalBytes > 200L * 1024 * 1024) throw IllegalArgumentException("El archivo supera los 200 MB")
                        input.use { source ->
                            temporary.outputStream().use { target ->
                                val buffer = ByteArray(32 * 1024); var transferred = 0L; var lastProgress = -1
                                var read = source.read(buffer)
                                while (read != -1) {
                                    // Makes cancellation take effect between buffer reads instead
                                    // of only after the whole stream.
                                    currentCoroutineContext().ensureActive()
                                    val limit = 200L * 1024 * 1024
                                    // The same cap applies while streaming, which also covers
                                    // bodies whose length was unknown.
                                    if (transferred + read > limit) throw IllegalArgumentException("Archivo demasiado grande")
                                    target.write(buffer, 0, read); transferred += read
                                    // 50 MB of 200 MB gives 25. The value is capped at 99, so 100
                                    // is written only after validation and the move; an unknown or
                                    // zero length stays at 0.
                                    val progress = if (totalBytes > 0) ((transferred * 100) / totalBytes).toInt().coerceIn(0, 99) else 0
                                    // The row is rewritten only when the whole percent changes, at
                                    // most about a hundred times per download.
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        dao.download(DownloadEntity(userId, id, "", "Downloading", progress))
                                    }
                                    read = source.read(buffer)
                                }
                                // Skipped when the length is unknown (negative); a known length
                                // must match exactly.
                                if (totalBytes >= 0 && transferred != totalBytes)
                                    throw IllegalArgumentException("La descarga está incompleta")
                            }
                        }
                    }
                    // Validation of format and hash runs on the .part file, so a rejected file
                    // never reaches the destination name.
                    FileValidator.validate(temporary, book.format, book.sha256)
                    // Both files are in the same directory, so the atomic rename replaces any
                    // earlier copy in one step.
                    Files.move(temporary.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                    // Only now does the row get a path and the Downloaded state, the pair that
                    // file() checks.
                    dao.download(DownloadEntity(userId, id, destination.absolutePath, "Downloaded", 100))
                    Engagement(context).download(book.title, id, true)
                } catch (exception: Exception) {
                    // The partial file is removed on every failure, including cancellation.
                    temporary.delete()
                    // The failure is recorded even when the coroutine has been cancelled.
                    withContext(NonCancellable) { recordDownloadError(userId, id, exception) }
                    // Cancellation is stored as an error row but not reported as a failed download.
                    if (exception !is CancellationException) Engagement(context).download(book.title, id, false)
                    // Rethrown so the caller sees the original exception, cancellation included.
                    throw exception
                }
            }
        }
    }

    override suspend fun removeDownload(id: String) {
        downloadMutex.withLock {
            val userId=active.value.userId; val download=dao.download(userId,id)
            // The file is deleted before the row, while the stored path is still known.
            if(download!=null) withContext(Dispatchers.IO) { deleteDownloadFile(download) }
            dao.deleteDownload(userId,id)
        }
    }

    /**
     * An insert result of -1 is taken as already a favorite and deleted instead, so each call
     * toggles. Both steps share one transaction.
     */
    override suspend fun favorite(id: String) { val userId=active.value.userId; db.withTransaction { if (dao.favorite(FavoriteEntity(userId,id))==-1L) dao.deleteFavorite(userId,id) } }

    /**
     * Percent is clamped, so 120.5 becomes 100.0, and updatedAt is replaced with the current time.
     * The pending id is fixed per user and book, and sync is scheduled only after the transaction
     * commits.
     */
    override suspend fun saveProgress(progress: Progress) { val userId=active.value.userId; val v=progress.copy(percent=progress.percent.coerceIn(0.0,100.0), updatedAt=System.currentTimeMillis()); db.withTransaction { dao.progress(ReadingProgressEntity(userId,v.bookId,v.location,v.page,v.percent,v.updatedAt)); if(remoteEnabled&&active.value.authenticated)dao.pending(PendingEntity("progress:$userId:${v.bookId}",userId,"progress",v.bookId,gson.toJson(v))) }.also{if(remoteEnabled&&active.value.authenticated)scheduleSync()} }
    override suspend fun progress(id: String) = dao.progress(active.value.userId,id)?.model()

    /**
     * An unknown kind throws, and inside saveAnnotation's transaction that also stops the pending
     * row from being written.
     */
    private suspend fun store(a: Annotation) = when(a.kind){
        "bookmark" -> dao.bookmark(BookmarkEntity(a.id,a.userId,a.bookId,a.location,a.page,a.label,a.createdAt))
        "note" -> dao.note(NoteEntity(a.id,a.userId,a.bookId,a.location,a.page,a.selectedText,a.color,a.note,a.createdAt))
        "highlight" -> dao.highlight(HighlightEntity(a.id,a.userId,a.bookId,a.location,a.page,a.selectedText,a.color,a.createdAt))
        else -> error("Tipo de anotación inválido")
    }
    /**
     * The annotation is always stored under the active user, whatever userId it arrived with. The
     * pending row reuses the annotation's own id and kind.
     */
    override suspend fun saveAnnotation(annotation: Annotation) { val a=annotation.copy(userId=active.value.userId); db.withTransaction { store(a); if(remoteEnabled&&active.value.authenticated)dao.pending(PendingEntity(a.id,a.userId,a.kind,a.bookId,gson.toJson(a))) }.also{if(remoteEnabled&&active.value.authenticated)scheduleSync()} }

    override suspend fun deleteAnnotation(annotation: Annotation) {
        val userId = active.value.userId
        // Deleting another user's annotation fails with IllegalArgumentException before any
        // database work.
        require(annotation.userId == userId)
        db.withTransaction { deleteAnnotationRecord(annotation, userId) }
        if (remoteEnabled && active.value.authenticated) scheduleSync()
    }

    override suspend fun updateSettings(settings: ReaderSettings) = prefs.save(settings)

    override suspend fun login(email: String, password: String) {
        val service = checkNotNull(api) { "El modo demostración no necesita una cuenta" }
        // The email is trimmed; the password is sent exactly as typed.
        acceptSession(service.login(LoginRequest(email.trim(), password)), email.trim())
    }

    override suspend fun register(name: String, email: String, password: String, acceptPrivacy: Boolean) {
        val service = checkNotNull(api) { "Conecta la app al servidor institucional para crear una cuenta" }
        // Length is counted in UTF-8 bytes: "contraseña1" is 11 characters but 12 bytes, since ñ
        // takes two.
        val passwordBytes = password.toByteArray(Charsets.UTF_8).size
        require(name.isNotBlank() && email.isNotBlank() && passwordBytes in 10..72 && acceptPrivacy) {
            "Completa tus datos, usa al menos 10 caracteres y acepta el aviso de privacidad"
        }
        acceptSession(service.register(RegisterRequest(name.trim(), email.trim(), password, acceptPrivacy)), email.trim())
    }

    /**
     * The vault is written before active is set, so vault.session() already returns the new
     * account. If refresh then throws, the session stays active but no sync is scheduled.
     */
    private suspend fun acceptSession(response: LoginResponse, email: String) {
        require(response.token.isNotBlank() && response.userId.isNotBlank()) { "Respuesta de autenticación inválida" }
        withContext(Dispatchers.IO) {
            vault.save(response.token, response.userId, response.name)
            vault.saveEmail(email)
        }
        active.value = vault.session()
        refresh()
        scheduleSync()
    }

    override suspend fun refreshAccount() {
        mutex.withLock {
            val service = api ?: return@withLock
            val credential = vault.token() ?: return@withLock
            val account = service.account()
            // The stored token is kept. Only a reply for the same user that is still authenticated
            // replaces the name and email; any other reply is ignored.
            if (account.userId == active.value.userId && account.authenticated) {
                withContext(Dispatchers.IO) {
                    vault.save(credential, account.userId, account.name)
                    vault.saveEmail(account.email)
                }
                active.value = vault.session()
            }
        }
    }

    override suspend fun logout() = mutex.withLock {
        // Avisa al backend antes de olvidar el token; si no hay red nos desconectamos localmente.
        try {
            // Cancellation is rethrown, while any other failure is swallowed so the local sign-out
            // still happens.
            api?.logout()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
        withContext(Dispatchers.IO) { vault.clear() }
        active.value = Session()
    }

    override suspend fun deleteAccount(password: String) = mutex.withLock {
        val backend = checkNotNull(api) { "No hay una cuenta conectada" }
        // The server call comes first; if it throws, no local file, row or credential is removed.
        backend.deleteAccount(DeleteAccountRequest(password))
        val userId = active.value.userId
        // Downloaded files go before the database rows that hold their paths, then the credentials
        // are cleared.
        dao.downloads(userId).first().forEach { entity ->
            if (entity.path.isNotBlank()) withContext(Dispatchers.IO) { File(entity.path).delete() }
        }
        db.withTransaction { dao.clearUser(userId) }
        withContext(Dispatchers.IO) { vault.clear() }
        active.value = Session()
    }

    // Pushes pending local changes to the server, then pulls progress and annotations
    // back and reconciles them with the local database.
    override suspend fun sync() = mutex.withLock {
        api ?: return@withLock
        // The catalogue refresh runs even for guests, who then stop at the next line.
        refresh()
        val userId = active.value.takeIf { it.authenticated }?.userId ?: return@withLock
        for (operation in dao.pending(userId)) {
            // Throws IllegalStateException if the active user changes while pending rows are being
            // pushed.
            check(active.value.userId == userId)
            try {
                if (operation.kind == "progress") {
                    api.progress(operation.bookId, gson.fromJson(operation.payload, Progress::class.java))
                } else {
                    val item = gson.fromJson(operation.payload, Annotation::class.java)
                    when (operation.kind) {
                        "note" -> api.note(item.bookId, item.id, item)
                        "highlight" -> api.highlight(item.bookId, item.id, item)
                        "bookmark" -> api.bookmark(item.bookId, item.id, item)
                        "delete:note" -> api.deleteNote(item.id)
                        "delete:highlight" -> api.deleteHighlight(item.id)
                        "delete:bookmark" -> api.deleteBookmark(item.id)
                    }
                }
            } catch (error: HttpException) {
                // A delete of something already gone on the server counts as done
                if (!operation.kind.startsWith("delete:") || error.code() != 404) throw error
            }
            // Reached only after the server accepted the change or a 404 on a delete. A throw
            // leaves this row and all later ones pending for the next sync.
            dao.acknowledge(operation.id, operation.payload)
        }
        for (remote in api.progress()) {
            db.withTransaction {
                val local = dao.progress(userId, remote.bookId)
                // Whether a local progress change is still pending is checked inside the same
                // transaction as the write, and ReadingRules decides which side wins.
                val pending = dao.pending(userId).any { it.kind == "progress" && it.bookId == remote.bookId }
                if (ReadingRules.shouldUseRemote(local?.updatedAt, remote.updatedAt, pending)) dao.progress(ReadingProgressEntity(userId, remote.bookId, remote.location, remote.page, remote.percent, remote.updatedAt))
            }
        }
        for (book in dao.allBooks()) {
            val remote = api.annotations(book.id)
            db.withTransaction {
                // For each book, server annotations overwrite local copies unless their id is
                // still pending. Local bookmarks, highlights and notes that the server lacks and
                // that are not pending are deleted. A note created offline and not yet pushed
                // therefore survives.
                val pending = dao.pending(userId).map { it.id }.toSet()
                val known = remote.map { it.id }.toSet()
                remote.forEach { item -> if (item.id !in pending) store(item.copy(userId = userId, bookId = book.id)) }
                dao.bookmarks(userId).first().filter { it.bookId == book.id && it.id !in known && it.id !in pending }.forEach { dao.deleteBookmark(it.id, userId) }
                dao.highlights(userId).first().filter { it.bookId == book.id && it.id !in known && it.id !in pending }.forEach { dao.deleteHighlight(it.id, userId) }
                dao.notes(userId).first().filter { it.bookId == book.id && it.id !in known && it.id !in pending }.forEach { dao.deleteNote(it.id, userId) }
            }
        }
    }
}
