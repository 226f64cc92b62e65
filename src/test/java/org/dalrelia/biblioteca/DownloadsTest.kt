/*
 * Drives the download, offline-file and storage screens through Compose tests under Robolectric,
 * then checks the outcome against DAO rows, the files on disk and the titles of posted
 * notifications. Each UI test opens a route with Screens.main, waits for Spanish texts, clicks,
 * and closes the screen before opening the next. The later tests call OfflineLibraryRepository,
 * FileValidator and ReadingCache directly. One of them builds a repository over a proxied
 * LibraryApi whose response body is swapped between cases through a shared lambda. The helpers
 * re-read app, repository and user on every access through getters.
 */
package org.dalrelia.biblioteca

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.reflect.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.buffer
import okio.source
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.data.FileValidator
import org.dalrelia.biblioteca.data.OfflineLibraryRepository
import org.dalrelia.biblioteca.data.ReadingCache
import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.DownloadEntity
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.local.SessionVault
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.ui.megabytes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

private const val LUZ = "luz-en-el-camino" // EPUB a guest may download
private const val GUIA = "guia-breve-de-estudio" // needs an account where registration is on
/**
 * Treated as a PDF book: the validation test points it at the LUZ EPUB asset and expects the PDF
 * format check to fail.
 */
private const val MANUAL = "manual-del-lider"

/** Demo mode: downloads, offline files and storage, from the app's start. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class DownloadsTest {
    /**
     * The empty rule starts no activity of its own, so it only finds nodes in whichever screen
     * Screens.main has open at that moment.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = Screens.app
    private val repository get() = app.repository
    /**
     * Read from the session at call time, so rows are always looked up under the user the
     * repository currently holds.
     */
    private val user get() = repository.session.value.userId
    /**
     * Downloads land in the publications folder and reading copies in reading-v2; tests list both
     * to show that no .part or leftover file stays behind.
     */
    private val publications get() = File(app.filesDir, "publications")
    private val readingCopies get() = File(app.cacheDir, "reading-v2")
    /**
     * Lazy, so the asset is read once per test instance and only by tests that need the bytes.
     */
    private val epub by lazy { app.assets.open("books/$LUZ.epub").use { it.readBytes() } }
    /**
     * "android.title" is the key of Notification.EXTRA_TITLE; the list keeps the shadow manager's
     * order and holds every notification posted so far.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString("android.title") }

    /**
     * Polls for up to 20 seconds for any node whose text contains the given text, and fails with a
     * timeout otherwise. Substring matching lets "Descargando 40%" match inside a longer label.
     */
    private fun waitText(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Exact text, and the click fails unless exactly one node matches. That is why the count of
     * "Eliminar" is checked before clicking it.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Blocks on the DAO and returns null when no row exists for this user and book, which the
     * refusal checks rely on.
     */
    private fun row(id: String) = runBlocking { repository.dao.download(user, id) }
    private fun put(book: Book) = runBlocking { repository.dao.books(listOf(BookEntity.from(book))) }
    /**
     * Returns the message of whatever the block throws, or null when it completes.
     */
    private suspend fun failure(block: suspend () -> Unit) = runCatching { block() }.exceptionOrNull()?.message
    /**
     * Both the "downloads" preference and the notification permission are set; the remote test
     * skips this and expects no notification.
     */
    private fun notifyDownloads() { Engagement(app).prefs.edit().putBoolean("downloads", true).apply(); shadowOf(app).grantPermissions(POST_NOTIFICATIONS) }
    /**
     * Grows the file to megabytes shl 20 bytes (5 gives 5,242,880) without writing content. It
     * also backdates the modification time by age milliseconds, which the cache-trimming checks
     * rely on.
     */
    private fun sized(file: File, megabytes: Long, age: Long = 0) = file.apply {
        parentFile!!.mkdirs(); RandomAccessFile(this, "rw").use { it.setLength(megabytes shl 20) }; setLastModified(System.currentTimeMillis() - age)
    }

    @Test
    fun downloadFromTheDetailKeepsTheCheckedFileAndNotifies() {
        notifyDownloads()
        // Demo mode has no sign-in, so a book without guest downloads downloads too.
        val main = Screens.main("detail/$GUIA")
        waitText("Descargar"); click("Descargar")
        waitText("Documento disponible sin conexión")
        waitText("Disponible sin conexión")
        main.png(compose, "downloads-detail")
        // single() fails if anything besides the finished file, such as a .part file, is left in
        // the folder.
        val file = publications.listFiles()!!.single()
        assertArrayEquals(app.assets.open("books/$GUIA.pdf").use { it.readBytes() }, file.readBytes())
        // The positional fields are user, book id, stored path, state and percent.
        assertEquals(DownloadEntity(user, GUIA, file.absolutePath, "Downloaded", 100), row(GUIA))
        assertEquals(listOf("Descarga terminada"), posted)
    }

    @Test
    fun guestsAndClosedBooksAreStoppedAndAFailedDownloadIsRetried() {
        notifyDownloads()
        var main = Screens.main("detail/$GUIA")
        // The config a server sends: registration on, so guests sign in for this book.
        val prefs = Preferences(app)
        // Waits until Preferences holds the loaded demo content, so the copy below edits that
        // content rather than an empty one.
        compose.waitUntil(20_000) { runBlocking { prefs.content.first().devotionals.isNotEmpty() } }
        // Only registrationEnabled changes; the rest of the stored content and config is kept as
        // it was.
        runBlocking { prefs.saveContent(prefs.content.first().let { it.copy(config = it.config.copy(registrationEnabled = true)) }) }
        waitText("La descarga requiere iniciar sesión."); click("Descargar")
        waitText("Crea tu cuenta o inicia sesión para descargar"); waitText("Almacenamiento") // the profile
        main.png(compose, "downloads-guest")
        runBlocking {
            // The repository refuses on its own as well, so the rule does not depend on the screen
            // hiding the action.
            assertEquals("Crea una cuenta e inicia sesión para guardar documentos sin conexión", failure { repository.download(GUIA) })
            assertEquals("No tienes permiso para descargar este documento", failure { repository.download("historia-de-la-comunidad") })
        }
        // Neither refusal writes a download row.
        assertEquals(listOf(null, null), listOf(row(GUIA), row("historia-de-la-comunidad")))
        main.close()
        main = Screens.main("detail/historia-de-la-comunidad")
        waitText("Este documento solo se puede leer en línea.")
        assertEquals(0, compose.onAllNodesWithText("Descargar").fetchSemanticsNodes().size)
        main.close()
        // A damaged file fails with its message, an error row and no .part file; the downloads screen retries it.
        main = Screens.main("detail/$LUZ")
        waitText("Descargar")
        val luz = runBlocking { repository.book(LUZ) }
        // put overwrites the cached catalogue entry, so the next download is checked against the
        // replaced digest.
        put(luz.copy(sha256 = "0".repeat(64)))
        click("Descargar")
        waitText("Reintentar descarga")
        val damaged = "El archivo está dañado o no coincide con el original"
        assertEquals(DownloadEntity(user, LUZ, "", "Error", 0, damaged), row(LUZ))
        // The failed job leaves the publications folder empty, with no partial file.
        assertEquals(emptyList<String>(), publications.list()!!.toList())
        compose.waitUntil(20_000) { posted == listOf("La descarga no se completó") } // posted after the row is written
        main.close()
        main = Screens.main("downloads")
        waitText(damaged)
        main.png(compose, "downloads-failed")
        // Restores the real entry so the retry from the downloads screen validates and finishes.
        put(luz)
        click("Reintentar")
        waitText("Eliminar")
        assertEquals("Downloaded", row(LUZ)?.state)
    }

    @Test
    fun downloadsScreenShowsEachStateReadsAndRemoves() {
        val main = Screens.main("downloads")
        waitText("Todavía no hay descargas")
        runBlocking {
            repository.download(LUZ)
            // The rows are inserted straight into the DAO so that each state (downloading, error,
            // downloaded) shows at once.
            repository.dao.download(DownloadEntity(user, GUIA, "", "Downloading", 40))
            repository.dao.download(DownloadEntity(user, "la-mesa-compartida", "", "Error", 0, "Sin espacio en el dispositivo"))
            // The book id is absent from the catalogue, yet it gets a 1 MB file so its row counts
            // as downloaded.
            repository.dao.download(DownloadEntity(user, "retirado", sized(File(publications, "retirado.epub"), 1).path, "Downloaded", 100))
        }
        waitText("Descargando 40%"); waitText("Sin espacio en el dispositivo"); waitText("Reintentar")
        main.png(compose, "downloads-list")
        // The book no longer in the catalogue has no card: one "Eliminar" only.
        assertEquals(1, compose.onAllNodesWithText("Eliminar").fetchSemanticsNodes().size)
        click("Leer")
        // The reader is started with the book id as the "bookId" extra.
        assertEquals(LUZ, shadowOf(app).nextStartedActivity.getStringExtra("bookId"))
        // The path is captured before removal, because the row is deleted along with the file.
        val file = File(row(LUZ)!!.path)
        click("Eliminar")
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Luz en el camino").fetchSemanticsNodes().isEmpty() }
        assertEquals(null, row(LUZ))
        assertFalse(file.exists())
    }

    @Test
    fun fileIsTheStoredDownloadElseAReadingCopyAndTheStartRecovers() = runBlocking {
        repository.initialize()
        // The -1 total marks the pair as not yet reported, so the asserts below prove the callback
        // ran.
        var reported = 0L to -1L
        // A book that is not downloaded is served as a reading copy under reading-v2, and its
        // progress goes to the callback.
        val copy = repository.file(LUZ) { done, total -> reported = done to total }
        assertEquals(readingCopies to 3318L, copy.parentFile to reported.first)
        repository.download(LUZ)
        // A callback that throws proves the stored download is returned without copying anything.
        val stored = repository.file(LUZ) { _, _ -> error("copied although downloaded") }
        assertEquals(publications, stored.parentFile)
        // Without its file the download gives way to the reading copy, which is rewritten when damaged.
        stored.delete()
        assertEquals(copy, repository.file(LUZ) { _, _ -> error("copied again") })
        copy.writeText("dañado")
        reported = 0L to -1L
        assertEquals(copy, repository.file(LUZ) { done, total -> reported = done to total })
        assertArrayEquals(epub, copy.readBytes())
        assertEquals(3318L, reported.first)
        // A restart marks downloads it cut off and drops reading files older than an hour.
        repository.dao.download(DownloadEntity(user, MANUAL, "", "Downloading", 30))
        // Backdated two hours, past the one-hour limit; the fresh file next to it stays.
        val stale = sized(File(app.cacheDir, "reading/viejo.pdf"), 1, 2 * 3_600_000L)
        val fresh = sized(File(app.cacheDir, "reading/nuevo.pdf"), 1)
        repository.initialize()
        assertEquals(DownloadEntity(user, MANUAL, "", "Error", 30, "Descarga interrumpida. Vuelve a intentarlo."), row(MANUAL))
        assertEquals(listOf(false, true), listOf(stale.exists(), fresh.exists()))
    }

    @Test
    fun storageShowsUsageAndClearsOnlyTheReadingCopies() {
        val kept = sized(File(publications, "manual.pdf"), 5)
        runBlocking { repository.dao.download(DownloadEntity(user, MANUAL, kept.path, "Downloaded", 100)) }
        // Reading positions count as reading copies, so the screen shows 3 + 1 = 4 MB of temporary
        // copies.
        val copies = listOf(sized(File(readingCopies, "copia.epub"), 3), sized(File(app.cacheDir, "reading-positions/copia.json"), 1))
        val main = Screens.main("storage")
        waitText("Descargas de tu cuenta: ${megabytes(5L shl 20)}")
        waitText("Copias temporales de lectura: ${megabytes(4L shl 20)}")
        main.png(compose, "downloads-storage")
        click("Borrar copias temporales")
        // The first click only opens a confirmation dialog; "Borrar" confirms it.
        click("Borrar")
        waitText("Copias temporales de lectura: ${megabytes(0)}")
        waitText("Descargas de tu cuenta: ${megabytes(5L shl 20)}")
        // Both temporary files are gone, while the 5 MB download survives.
        assertEquals(listOf(false, false, true), (copies + kept).map { it.exists() })
        click("Administrar descargas")
        waitText("Documentos para leer sin conexión")
    }

    // The rules the jobs rest on.

    @Test
    fun validationRejectsAWrongFormatOrDigest() = runBlocking {
        repository.initialize()
        // guestDownload is set so the refusal for guests cannot mask the format failure.
        put(repository.book(MANUAL).copy(asset = "books/$LUZ.epub", guestDownload = true)) // a PDF whose bytes are an EPUB
        val notPdf = "El archivo no es un PDF válido"
        assertEquals(notPdf, failure { repository.download(MANUAL) })
        assertEquals(DownloadEntity(user, MANUAL, "", "Error", 0, notPdf), repository.dao.download(user, MANUAL))
        // file() runs the same check and keeps no reading copy, as the next line confirms.
        assertEquals(notPdf, failure { repository.file(MANUAL) { _, _ -> } })
        assertEquals(emptyList<String>(), publications.list()!!.toList() + readingCopies.list()!!)
        // Without a digest the format alone decides; with one, every byte counts (in either case).
        val file = File(app.filesDir, "luz.epub").apply { writeBytes(epub) }
        val sha = repository.book(LUZ).sha256
        FileValidator.validate(file, "epub", "")
        // Both the format name and the hex digest are compared without regard to case.
        FileValidator.validate(file, "EPUB", sha.uppercase())
        // One extra byte still passes the format-only check but no longer matches the digest.
        file.appendBytes(byteArrayOf(0))
        FileValidator.validate(file, "EPUB", "")
        assertEquals("El archivo está dañado o no coincide con el original", runCatching { FileValidator.validate(file, "EPUB", sha) }.exceptionOrNull()?.message)
    }

    /** A stream of [size] bytes sent as a server body of [declared] length, calling [onRead] before each read. */
    private fun body(size: Long, declared: Long = -1, chunk: Int = 32 * 1024, onRead: () -> Unit = {}): ResponseBody = object : InputStream() {
        // Bytes still to hand out; the loop ends once this reaches zero or below.
        var left = size
        // Single-byte reads throw, so a consumer reading byte by byte fails the test.
        override fun read(): Int = error("read by chunks")
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            // onRead runs before the end check, so even the final call that returns -1 triggers
            // it.
            onRead(); if (left <= 0) return -1
            // Each call returns at most len, chunk and left bytes, all zero. For example, len 8192
            // with 100 bytes left gives 8192, and with 100 left gives 100, then -1.
            return minOf(len, chunk).toLong().coerceAtMost(left).toInt().also { left -= it; b.fill(0, off, off + it) }
        }
    }.source().buffer().asResponseBody(null, declared)

    @Test
    fun sizeLimitsProgressAndCancellationLeaveNoPartFile() = runBlocking {
        repository.initialize()
        // The proxy calls this lambda on every request, so reassigning it changes what the next
        // download or read receives.
        var answer: () -> ResponseBody = { error("no body") }
        // Only the download and read methods answer; any other LibraryApi call throws its own
        // method name.
        val api = Proxy.newProxyInstance(LibraryApi::class.java.classLoader, arrayOf(LibraryApi::class.java)) { _, method, _ ->
            if (method.name in listOf("download", "read")) answer() else error(method.name)
        } as LibraryApi
        // The repository in remote mode, its server sending what `answer` gives.
        val remote = OfflineLibraryRepository(app, LibraryDatabase.create(app), Preferences(app), SessionVault(app), api) {}
        // 200 shl 20 = 209,715,200 bytes.
        val limit = 200L shl 20
        // A declared length over the limit is refused with the message that names 200 MB.
        answer = { body(limit + 1, declared = limit + 1) }
        assertEquals("El archivo supera los 200 MB", failure { remote.download(LUZ) })
        // Without a declared length, the stream itself is counted and refused with a different
        // message.
        answer = { body(limit + 1) }
        assertEquals("Archivo demasiado grande", failure { remote.download(LUZ) })
        // The reading-copy path reports its own message for the same oversized stream.
        assertEquals("El documento supera 200 MB", failure { remote.file(LUZ) { _, _ -> } })
        answer = { body(limit) } // exactly 200 MB passes the limit (and then fails the format check)
        assertEquals("El archivo no es un EPUB válido", failure { remote.download(LUZ) })
        assertEquals(emptyList<String>(), publications.list()!!.toList() + readingCopies.list()!!)
        // A cancelled download is kept as an error row, without its .part file.
        val started = CompletableDeferred<Unit>()
        // The body never ends, and started completes on the first read, so the cancel lands
        // mid-transfer.
        answer = { body(Long.MAX_VALUE) { started.complete(Unit) } }
        val job = launch(Dispatchers.IO) { remote.download(LUZ) }
        started.await(); job.cancelAndJoin()
        // After cancelAndJoin the row already reads Error.
        assertEquals("Error", remote.dao.download(user, LUZ)?.state)
        assertEquals(emptyList<String>(), publications.list()!!.toList())
        // The retry records each whole percent before reading on, and 100 once the file is in place.
        val seen = mutableListOf<Int>()
        answer = { object : InputStream() {
            val bytes = epub.inputStream()
            override fun read(): Int = error("read by chunks")
            /**
             * Each entry records the stored percent before one read of at most 1,000 bytes. The
             * final call returns -1, so it sees the value after every byte has arrived, still
             * short of 100.
             */
            override fun read(b: ByteArray, off: Int, len: Int): Int { seen += runBlocking { remote.dao.download(user, LUZ)!!.percent }; return bytes.read(b, off, minOf(len, 1000)) }
        }.source().buffer().asResponseBody(null, epub.size.toLong()) }
        remote.download(LUZ)
        assertEquals(listOf(0, 30, 60, 90, 99), seen)
        assertEquals("Downloaded" to 100, remote.dao.download(user, LUZ)!!.let { it.state to it.percent })
        // Only the finished .epub is left; no .part file remains.
        assertEquals(listOf("epub"), publications.listFiles()!!.map { it.extension })
        assertEquals(emptyList<String>(), posted) // the downloads notification is off
    }

    @Test
    fun theReadingCacheKeepsTheNewestCopiesWithin300MbAndAWeek() = runBlocking {
        val folder = File(app.cacheDir, "trim")
        val cache = ReadingCache(folder)
        val hour = 3_600_000L
        // Every call asks for version 1 of an EPUB book and writes the asset bytes when a copy has
        // to be made.
        suspend fun get(id: String) = cache.get(Book(id, id, "", "", "", "EPUB", 1)) { it.writeBytes(epub) }
        // Eight days old, past the one-week limit, so the first get removes it.
        val old = sized(File(folder, "viejo.pdf"), 1, 8 * 24 * hour)
        val recent = sized(File(folder, "reciente.pdf"), 1, hour)
        // Nine days old and 400 MB, yet the next assert finds it kept, so the trim does not count
        // or delete this .txt file.
        val other = sized(File(folder, "notas.txt"), 400, 9 * 24 * hour)
        val first = get("uno")
        assertEquals(listOf(false, true, true), listOf(old, recent, other).map { it.exists() })
        // Newest first: the copy that takes the total past 300 MB goes, and every older one, however small.
        val big = sized(File(folder, "grande.epub"), 200, hour / 2)
        val older = sized(File(folder, "anterior.pdf"), 120, 2 * hour)
        val oldest = sized(File(folder, "antiguo.pdf"), 1, 3 * hour)
        val second = get("dos")
        assertEquals(listOf(true, true, true, true, false, false), listOf(second, first, big, recent, older, oldest).map { it.exists() })
        // A valid copy is served again without writing it.
        assertEquals(first, cache.get(Book("uno", "uno", "", "", "", "EPUB", 1)) { error("written again") })
    }
}
