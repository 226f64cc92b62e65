/*
 * Tests remote mode: each test starts StubServer on a free port and builds an
 * OfflineLibraryRepository over a fresh LibraryDatabase, Preferences, the SessionVault and a
 * LibraryApi bound to the server's URL. The last argument is a callback that only counts
 * scheduling requests. Screen tests install that repository into LavpApp's lazy repository before
 * launching MainActivity, while rule tests call the repository directly under runBlocking. api()
 * wraps the real client in a dynamic proxy so a test can record calls, substitute answers, throw,
 * or leave a suspending call pending for good. The server is stopped after every test that started
 * one.
 */
package org.dalrelia.biblioteca

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.data.OfflineLibraryRepository
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.local.SessionVault
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.data.remote.LoginResponse
import org.dalrelia.biblioteca.data.remote.RegisterRequest
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.ReadingRules
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.server.StubServer
import org.dalrelia.biblioteca.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

/**
 * Book ids from the server's catalogue, used in both downloads and sync.
 */
private const val LUZ = "luz-en-el-camino" // guest download
private const val GUIA = "guia-breve-de-estudio"
private const val MESA = "la-mesa-compartida"
/**
 * An account registered afresh in each test, against a server started for that test.
 */
private const val EMAIL = "ana@ejemplo.org"
private const val PASSWORD = "contraseña segura"

/** Remote mode: the repository built as LavpApp builds it, against the stand-in server on a free port. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp") // a wider screen freezes a dialog's text field under Robolectric
class RemoteTest {
    /**
     * An empty rule, so it attaches to the MainActivity that launch starts.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = Screens.app
    /**
     * One vault is shared by the repository and the assertions, so the test sees the exact token
     * the repository stored or cleared.
     */
    private val vault by lazy { SessionVault(app) }
    /**
     * Counts each call of the scheduling callback given to the repository.
     */
    private val scheduled = AtomicInteger()
    private lateinit var server: StubServer

    /**
     * Port 0 lets the system pick a free port; server.url then reports the address actually bound.
     */
    private fun serve() { server = StubServer().start(0) }

    /**
     * Stops only a server that was started. Errors are ignored, because some tests already stopped
     * it themselves.
     */
    @After fun stop() { if (::server.isInitialized) runCatching { server.stop() } }

    /**
     * vault::token is passed as a function, so every request sends the token stored at that
     * moment.
     */
    private fun repository(api: LibraryApi = LibraryApi.create(server.url, vault::token)) =
        OfflineLibraryRepository(app, LibraryDatabase.create(app), Preferences(app), vault, api) { scheduled.incrementAndGet() }

    /** The server's api; [answer] may see each call first and answer or throw in its place (null: the server answers). */
    private fun api(answer: (String, Array<Any?>) -> Any?): LibraryApi {
        val real = LibraryApi.create(server.url, vault::token)
        // A suspend function on the interface receives its Continuation as its last argument.
        // Returning COROUTINE_SUSPENDED without ever resuming it leaves the caller suspended for
        // good.
        return Proxy.newProxyInstance(LibraryApi::class.java.classLoader, arrayOf(LibraryApi::class.java)) { _, method, args ->
            val values = args ?: arrayOf()
            // Reflection wraps whatever the real call throws, so the cause is rethrown and callers
            // see the HttpException itself.
            answer(method.name, values) ?: try { method.invoke(real, *values) } catch (e: InvocationTargetException) { throw e.targetException }
        } as LibraryApi
    }

    /** Puts [repository] where LavpApp's lazy `repository` is read, then starts MainActivity at [route]. */
    private fun launch(route: String, repository: OfflineLibraryRepository = repository()): ActivityScenario<MainActivity> {
        // A Kotlin `by lazy` property keeps its Lazy in a field named repository$delegate. lazyOf
        // puts an already-initialized Lazy there, so the app hands out this repository.
        LavpApp::class.java.getDeclaredField("repository\$delegate").apply { isAccessible = true }.set(app, lazyOf(repository))
        return Screens.main(route)
    }

    /**
     * Same as a substring wait, but with a 20-second limit.
     */
    private fun waitText(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun waitListed(text: String) = compose.waitUntil(20_000) {
        // The first scrollable node is scrolled to the text. A failure counts as "not yet" and is
        // retried until the limit.
        runCatching { compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)
    /**
     * Returns what the block threw, or null if it finished.
     */
    private fun failure(block: suspend () -> Unit) = runBlocking { runCatching { block() }.exceptionOrNull() }
    /**
     * Spins until the clock moves past the current millisecond, so consecutive changes never share
     * a timestamp.
     */
    private fun tick() = System.currentTimeMillis().let { start -> while (System.currentTimeMillis() == start) Thread.yield() }

    /**
     * Registers through the profile screen, logs out, checks the old token is refused, then logs
     * in after a wrong password.
     */
    @Test
    fun registerAndLogInFromTheProfile() {
        serve()
        launch("profile")
        waitText("Registrarme"); click("Registrarme")
        type("Nombre de usuario", "Ana"); type("Correo", EMAIL); type("Contraseña", PASSWORD); type("Confirmar contraseña", PASSWORD)
        // The privacy notice checkbox is the only toggleable node on the form.
        compose.onNode(isToggleable()).performClick()
        click("Crear cuenta")
        waitText("Sesión iniciada como Ana")
        // Signing up made the repository request background work at least once.
        assertTrue(scheduled.get() > 0)
        val token = vault.token()!!
        click("Cerrar sesión"); waitText("Entrar")
        assertNull(vault.token())
        // The token from before logout is now answered with 401 by the server.
        assertEquals(401, (failure { LibraryApi.create(server.url) { token }.account() } as HttpException).code())
        click("Entrar"); type("Contraseña", "incorrecta123"); click("Iniciar sesión")
        waitText("Correo o contraseña incorrectos")
        type("Contraseña", PASSWORD); click("Iniciar sesión")
        waitText("Sesión iniciada como Ana")
    }

    /**
     * Deleting the account must need the current password and remove the downloaded file, the
     * token and the download row. Logging out later still works with the server down.
     */
    @Test
    fun profileRefreshesTheAccountDeletesItWithThePasswordAndLogsOutOffline() {
        serve()
        // Accounts are registered straight on the server, so no token is needed.
        val ana = runBlocking { LibraryApi.create(server.url) { null }.register(RegisterRequest("Ana", EMAIL, PASSWORD, true)) }
        runBlocking { LibraryApi.create(server.url) { null }.register(RegisterRequest("Bruno", "bruno@ejemplo.org", PASSWORD, true)) }
        vault.save(ana.token, ana.userId, "Nombre anterior") // the session kept from an earlier run
        val repository = repository()
        // Refresh fills the catalogue and download stores the book; file returns its path so the
        // test can check it is deleted later.
        val saved = runBlocking { repository.refresh(); repository.download(LUZ); repository.file(LUZ) { _, _ -> } }
        launch("profile", repository)
        waitText("Sesión iniciada como Ana")
        // The dialog's confirm button has the same label as the profile's button, so it is matched
        // by a dialog ancestor.
        val confirm = hasText("Eliminar cuenta") and hasClickAction() and hasAnyAncestor(isDialog())
        click("Eliminar cuenta"); type("Contraseña actual", "incorrecta123"); compose.onNode(confirm).performClick()
        waitText("La contraseña no es correcta")
        // A wrong password leaves both the file and the session untouched.
        assertTrue(saved.exists() && vault.token() != null)
        click("Eliminar cuenta"); type("Contraseña actual", PASSWORD); compose.onNode(confirm).performClick()
        waitText("Cuenta y datos personales eliminados"); waitText("Entrar")
        assertFalse(saved.exists())
        assertNull(vault.token())
        assertNull(runBlocking { repository.dao.download(ana.userId, LUZ) })
        // The deleted account's credentials are now refused with 401.
        assertEquals(401, (failure { repository.login(EMAIL, PASSWORD) } as HttpException).code())
        // Logging in through the repository, not the screen, still updates the profile through its
        // session.
        runBlocking { repository.login("bruno@ejemplo.org", PASSWORD) }
        waitText("Sesión iniciada como Bruno")
        // With the server stopped, logout must still clear the stored token.
        server.stop()
        click("Cerrar sesión"); waitText("Entrar")
        assertNull(vault.token())
    }

    /**
     * A refresh shows the server's catalogue and its time, and a failed refresh shows the
     * local-copy status while keeping the rows.
     */
    @Test
    fun catalogueRefreshShowsItsStatusAndKeepsTheLocalCopyWhenTheServerIsDown() {
        serve()
        // Renaming one book shows whether the list comes from the server.
        server.books = server.books.map { if (it.id == "revista-juvenil") it.copy(title = "Revista juvenil · edición del servidor") else it }
        launch("")
        waitText("Actualizado · ")
        waitListed("edición del servidor")
        waitListed("Luz para el camino") // today's devotional, from the server
        // Once the server stops, the manual refresh fails, yet the renamed title is still listed
        // from the local copy.
        server.stop()
        compose.onNodeWithContentDescription("Actualizar").performClick()
        waitText("Servidor no disponible · copia local")
        waitListed("edición del servidor")
    }

    /**
     * Marking a favourite while a refresh hangs must not end or restart that refresh.
     */
    @Test
    fun aFavoriteMadeDuringARefreshLeavesTheRefreshRunning() {
        serve()
        var held: Continuation<*>? = null
        var refreshes = 0
        // The second bootstrap (the button's refresh) never answers.
        launch("detail/$LUZ", repository(api { name, args -> if (name == "bootstrap" && refreshes++ > 0) COROUTINE_SUSPENDED.also { held = args.last() as Continuation<*> } else null }))
        waitText("Actualizado · ") // the start's refresh has ended
        compose.onNodeWithContentDescription("Actualizar").performClick()
        // A stored continuation means the button's refresh has reached the server call.
        compose.waitUntil(20_000) { held != null }
        click("Favorito"); waitText("En favoritos")
        // The button is still disabled after the favourite, so the refresh is still counted as
        // running.
        compose.onNodeWithContentDescription("Actualizar").assertIsNotEnabled()
    }

    /**
     * Local changes are pushed on sync, and changes made on the server by the same account are
     * merged on the next sync.
     */
    @Test
    fun syncPushesPendingChangesAndMergesTheServersCopy() = runBlocking {
        serve()
        val repository = repository()
        repository.register("Ana", EMAIL, PASSWORD, true)
        val user = repository.session.value.userId
        repository.saveProgress(Progress(LUZ, "cap1", 1, 40.0))
        repository.saveAnnotation(Annotation("n1", user, LUZ, "note", "cap1", 1, note = "Mi nota"))
        repository.saveAnnotation(Annotation("b1", user, LUZ, "bookmark", "cap2", 2))
        repository.sync()
        // The same account on another device.
        val other = LibraryApi.create(server.url) { vault.token() }
        assertEquals(40.0, other.progress().single().percent, 0.0)
        assertEquals(setOf("n1", "b1"), other.annotations(LUZ).map { it.id }.toSet())
        // updatedAt one minute ahead makes the server's progress newer than the local one.
        other.progress(LUZ, Progress(LUZ, "cap3", 3, 90.0, System.currentTimeMillis() + 60_000))
        other.highlight(LUZ, "h1", Annotation("h1", user, LUZ, "highlight", "cap3", 3, selectedText = "pan"))
        other.deleteBookmark("b1")
        repository.sync()
        val library = repository.library.first()
        // After the second sync, local progress is 90, h1 was added, b1 was removed, and nothing
        // is left pending.
        assertEquals(90.0, library.progress.single().percent, 0.0)
        assertEquals(setOf("n1", "h1"), library.annotations.map { it.id }.toSet())
        assertTrue(repository.dao.pending(user).isEmpty())
    }

    /**
     * Notices are asked for with this device's id and cached. Recreating the screen does not fetch
     * again, while the refresh button does.
     */
    @Test
    fun noticesForThisDeviceAreFetchedAtMostEvery15MinutesUnlessRefreshed() {
        serve()
        val device = Engagement(app).device()
        val now = System.currentTimeMillis()
        // n1 targets this device and started a second ago, n2 targets another device, and n3 ended
        // a second ago. Only n1 should be counted.
        server.notices += listOf(
            InstitutionalNotice("n1", "Aviso para este equipo", "Hola", audience = "device", audienceValue = device, startsAt = now - 1_000),
            InstitutionalNotice("n2", "Aviso para otro equipo", audience = "device", audienceValue = "otro"),
            InstitutionalNotice("n3", "Aviso vencido", endsAt = now - 1_000),
        )
        val asked = mutableListOf<Any?>()
        // Records the first argument of every notices call, then lets the server answer.
        val main = launch("", repository(api { name, args -> if (name == "notices") asked += args[0]; null }))
        waitText("Actualizado · "); waitText("Avisos de la institución · 1"); waitText("Aviso para este equipo")
        compose.waitForIdle()
        // Every fetch sent this device's id.
        assertEquals(setOf<Any?>(device), asked.toSet())
        val fetched = asked.size
        server.notices += InstitutionalNotice("n4", "Aviso nuevo para todos", startsAt = now)
        // Recreating the activity within 15 minutes reuses the cached notices, so n4 is not
        // counted and no call is added.
        main.recreate()
        waitText("Avisos de la institución · 1"); compose.waitForIdle()
        assertEquals(fetched, asked.size)
        compose.onNodeWithContentDescription("Actualizar").performClick()
        // A manual refresh fetches despite the interval, bringing the count to 2 with n4.
        waitText("Avisos de la institución · 2")
        click("Ver avisos")
        compose.onNodeWithTag("notifications-list").performScrollToNode(hasText("Aviso nuevo para todos"))
        compose.onNodeWithTag("notifications-list").performScrollToNode(hasText("Aviso para este equipo"))
        // The notice for another device is never listed.
        assertTrue(compose.onAllNodesWithText("Aviso para otro equipo").fetchSemanticsNodes().isEmpty())
    }

    /**
     * Asking for a recovery link shows the server's message and reaches the server with the typed
     * address.
     */
    @Test
    fun recoveryRequestsALinkAndShowsTheServersMessage() {
        serve()
        launch("recovery")
        waitText("Enviar enlace")
        type("Correo electrónico", "lector@ejemplo.org"); click("Enviar enlace")
        waitText("Si el correo está registrado")
        // The server recorded exactly one request, for the typed address.
        assertEquals(listOf("lector@ejemplo.org"), server.recoveries)
    }

    /**
     * Guests may stream and download only the guest book. A signed-in reader stores files under
     * publications, and a checksum mismatch fails the download, marks it Error and leaves no
     * partial file.
     */
    @Test
    fun booksAreDownloadedAndReadFromTheServerForGuestsAndSignedInReaders() = runBlocking {
        serve()
        val repository = repository()
        repository.refresh()
        var progress = 0L to 0L
        // file streams the book. The callback's last report has done equal to total, 3318 bytes
        // for this book.
        assertEquals(3318L, repository.file(LUZ) { done, total -> progress = done to total }.length())
        assertEquals(3318L to 3318L, progress)
        // A guest asking to download the other book gets the sign-in message.
        assertEquals("Crea una cuenta e inicia sesión para guardar documentos sin conexión", failure { repository.download(GUIA) }?.message)
        repository.download(LUZ)
        // The guest download is recorded as Downloaded at 100 percent.
        assertEquals(listOf(LUZ to 100), repository.library.first().downloads.filter { it.state == "Downloaded" }.map { it.bookId to it.percent })
        repository.register("Ana", EMAIL, PASSWORD, true)
        repository.download(GUIA)
        val publications = File(app.filesDir, "publications")
        // A signed-in reader's files live directly under filesDir/publications.
        assertEquals(publications, repository.file(GUIA) { _, _ -> }.parentFile)
        server.books = server.books.map { if (it.id == MESA) it.copy(sha256 = "0".repeat(64)) else it }
        repository.refresh()
        val damaged = "El archivo está dañado o no coincide con el original"
        // Both the download and the streamed read report the same damage message.
        assertEquals(damaged, failure { repository.download(MESA) }?.message)
        assertEquals(damaged, failure { repository.file(MESA) { _, _ -> } }?.message)
        assertEquals("Error", repository.dao.download(repository.session.value.userId, MESA)?.state)
        // No temporary .part file is left behind after the failures.
        assertTrue(publications.list()!!.none { it.endsWith(".part") })
    }

    // The rules the jobs rest on.

    @Test
    fun registerChecksAndBlankSignInAnswersAreRejectedBeforeAnythingIsStored() = runBlocking {
        serve()
        var answer: LoginResponse? = null
        // Login is answered with the current answer while it is set; otherwise every call goes to
        // the server.
        val repository = repository(api { name, _ -> answer.takeIf { name == "login" } })
        val checks = "Completa tus datos, usa al menos 10 caracteres y acepta el aviso de privacidad"
        // Invalid cases: blank name, blank email, 9-character password, a password of 36 "ñ" plus
        // "a", and no privacy consent. Since "ñ" is 2 bytes in UTF-8, the fourth case is 73 bytes.
        listOf<Array<Any>>(
            arrayOf(" ", EMAIL, PASSWORD, true), arrayOf("Ana", " ", PASSWORD, true), arrayOf("Ana", EMAIL, "123456789", true),
            arrayOf("Ana", EMAIL, "ñ".repeat(36) + "a", true), arrayOf("Ana", EMAIL, PASSWORD, false),
        ).forEach { (name, email, password, privacy) ->
            assertEquals(checks, failure { repository.register(name as String, email as String, password as String, privacy as Boolean) }?.message)
        }
        // Each forced login answer is rejected with the same message.
        listOf(LoginResponse("", "u1", "Ana"), LoginResponse("t1", "", "Ana")).forEach {
            answer = it
            assertEquals("Respuesta de autenticación inválida", failure { repository.login(EMAIL, PASSWORD) }?.message)
        }
        assertFalse(repository.session.value.authenticated)
        assertNull(vault.token())
        // Bytes, not characters: 5 two-byte letters are enough and 36 still fit; none of the above reached the server.
        repository.register("Ana", EMAIL, "ñ".repeat(5), true)
        repository.register("Bruno", "bruno@ejemplo.org", "ñ".repeat(36), true)
        // The session now belongs to the latest registration.
        assertEquals("Bruno", repository.session.value.name)
    }

    /**
     * The first bootstrap sends no ETag, and the next sends one. A 304 keeps the catalogue and
     * still records the check time, while a changed catalogue replaces the list.
     */
    @Test
    fun bootstrapSendsItsEtagAndA304KeepsTheCatalogueAndMarksItChecked() = runBlocking {
        serve()
        val etags = mutableListOf<Any?>()
        val repository = repository(api { name, args -> if (name == "bootstrap") etags += args[0]; null })
        repository.refresh()
        val books = repository.library.first().books
        // Clearing the stored catalogue status means lastUpdated can only come from the second
        // refresh.
        app.getSharedPreferences("catalog_status", 0).edit().clear().commit()
        repository.refresh()
        assertEquals(2, etags.size)
        assertNull(etags[0])
        assertNotNull(etags[1])
        assertTrue(repository.lastUpdated > 0)
        // After the not-modified answer the book list is unchanged.
        assertEquals(books, repository.library.first().books)
        server.books = server.books.drop(1)
        repository.refresh()
        // Once the server drops a book, the next refresh replaces the list, so it holds one book
        // fewer.
        assertEquals(books.size - 1, repository.library.first().books.size)
    }

    /**
     * Pending changes are pushed in order. A 404 on a delete counts as done, an error stops the
     * push, and a user switch mid-push stops it before the next item.
     */
    @Test
    fun syncPushesInOrderCounts404DeletesAsDoneAndStopsAtAFailureOrAUserSwitch() = runBlocking {
        serve()
        val pushed = mutableListOf<String>()
        var onBookmark: () -> Unit = {}
        lateinit var repository: OfflineLibraryRepository
        repository = repository(api { name, args ->
            if (name in setOf("note", "bookmark", "deleteNote") || name == "progress" && args.size == 3) pushed += "$name:${args.filterIsInstance<String>().last()}"
            if (name == "bookmark") onBookmark()
            null
        })
        repository.register("Ana", EMAIL, PASSWORD, true)
        val user = repository.session.value.userId
        // tick between changes gives each a later timestamp than the one before.
        repository.saveAnnotation(Annotation("n1", user, LUZ, "note", "cap1", 1)); tick()
        repository.deleteAnnotation(Annotation("gone", user, LUZ, "note", "cap1", 1)); tick() // never reached the server: 404
        repository.saveAnnotation(Annotation("b1", user, LUZ, "bookmark", "cap2", 2)); tick()
        repository.saveProgress(Progress(LUZ, "cap2", 2, 30.0))
        // From now on the bookmark push fails with HTTP 500.
        onBookmark = { throw HttpException(Response.error<Any>(500, "{}".toResponseBody())) }
        assertTrue(failure { repository.sync() } is HttpException)
        assertEquals(listOf("note:n1", "deleteNote:gone", "bookmark:b1"), pushed)
        // The note and the 404 delete left the queue; b1 and the progress, keyed
        // progress:user:book, are still pending.
        assertEquals(listOf("b1", "progress:$user:$LUZ"), repository.dao.pending(user).map { it.id })
        // Another user signs in while the bookmark is on its way: the progress is not sent under that session.
        onBookmark = { repository.active.value = Session("otro", "Otro", true) }
        // The bookmark is pushed again and succeeds, then the session check fails before the
        // progress is sent.
        assertTrue(failure { repository.sync() } is IllegalStateException)
        assertEquals("bookmark:b1", pushed.last())
        assertEquals(listOf("progress:$user:$LUZ"), repository.dao.pending(user).map { it.id })
    }

    /**
     * Remote progress wins when the first argument is null or smaller than the second and nothing
     * is pending. So 4 vs 5 wins, 5 vs 5 and 6 vs 5 do not, and pending stops even 4 vs 5.
     */
    @Test
    fun remoteProgressWinsOnlyWhenNewerAndNotPending() {
        assertEquals(
            listOf(true, true, false, false, false),
            listOf(ReadingRules.shouldUseRemote(null, 5, false), ReadingRules.shouldUseRemote(4, 5, false), ReadingRules.shouldUseRemote(5, 5, false),
                ReadingRules.shouldUseRemote(6, 5, false), ReadingRules.shouldUseRemote(4, 5, true)),
        )
    }
}
