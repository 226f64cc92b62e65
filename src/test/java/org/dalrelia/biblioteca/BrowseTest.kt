/*
 * Robolectric Compose tests that launch MainActivity on a route over the bundled demo catalogue,
 * drive its screens through semantics nodes, and check what they show, what they store and which
 * intents they start. start() launches through Screens.main, takes the activity's LibraryViewModel
 * and waits until loading ends, so every later wait can read model state. until() idles the main
 * looper on each poll, and config() rewrites the stored AppConfig and waits until the model holds
 * it. Started intents come from the shadow application's queue, so a test clears it before a click
 * and reads it afterwards. Several tests save reading progress before start() so that the first
 * load already shows it.
 */
package org.dalrelia.biblioteca

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.ui.LibraryViewModel
import org.dalrelia.biblioteca.ui.MainActivity
import org.dalrelia.biblioteca.ui.SiteDefaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Browsing the bundled catalogue in demo mode (one test per job), then the rules the jobs rest on. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2200dp-mdpi") // tall enough for every list of these screens to be composed whole
class BrowseTest {
    /**
     * The rule launches nothing itself: activities come from ActivityScenario in start(), and the
     * rule only finds their Compose hierarchies and waits on them.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = Screens.app
    private val repo get() = app.repository
    /**
     * Set only by start(), so until() conditions that read it must run after start(); restarting
     * in a test replaces it with the new activity's instance.
     */
    private lateinit var model: LibraryViewModel
    /**
     * shown() filters this list, so expected lists must follow this order and not the order on
     * screen.
     */
    private val titles = listOf("Luz en el camino", "Guía breve de estudio", "La mesa compartida", "Historia de la comunidad", "Manual del líder de grupo", "Revista juvenil: primeros pasos")

    /** Starts MainActivity on the route and waits until the demo catalogue and content are loaded. */
    private fun start(route: String = ""): ActivityScenario<MainActivity> = Screens.main(route).also { s ->
        compose.waitForIdle()
        // Taken from the activity's own ViewModelProvider, so it is the activity-scoped instance
        // whose loading, settings and content flows the waits read.
        s.onActivity { model = ViewModelProvider(it)[LibraryViewModel::class.java] }
        until { !model.loading.value }
    }
    /** Opens a route the way a notification does while the app runs (onNewIntent). */
    private fun go(s: ActivityScenario<MainActivity>, route: String) = s.onActivity {
        // onNewIntent is protected, so it is called by reflection; the route travels in the
        // "destination" extra of an otherwise empty intent.
        ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, Intent().putExtra("destination", route)))
    }
    /** Saves the site content with a changed AppConfig and waits until the screens have it. */
    private fun config(change: (AppConfig) -> AppConfig) {
        val prefs = Preferences(app)
        // Only the config part of the stored content is replaced; the rest is saved back
        // unchanged.
        val next = runBlocking { prefs.content.first().let { it.copy(config = change(it.config)) }.also { prefs.saveContent(it) } }
        // Equality covers the whole content object, so any other change to the content in the
        // meantime keeps this wait running until its 10 s timeout.
        until { model.content.value == next }
    }
    /** Waits for a condition on the app's state, running the main looper's posted work meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    /**
     * Exact whole-text matches only, so a text that is part of a longer line is not counted.
     */
    private fun count(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().size
    /**
     * Substring matching, because many checked texts sit inside longer lines.
     */
    private fun waitText(t: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * onNodeWithText needs exactly one matching node, so a click also asserts that its text is
     * unique on screen.
     */
    private fun click(t: String) = compose.onNodeWithText(t).performClick()
    private fun back() = compose.onNodeWithContentDescription("Volver").performClick()
    private fun shown() = titles.filter { count(it) > 0 }
    /**
     * Pops the oldest intent the app started, or null when none; tests clear the queue first so
     * the intent read belongs to the click just made.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun clearStarted() = shadowOf(app).clearNextStartedActivities()
    /**
     * Each tab's text parts are joined into one string, in semantics-tree order, which the
     * assertions treat as the bar's order.
     */
    private fun tabs() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }
    /**
     * Samples one pixel near the left edge at mid-height of the saved screenshot to compare the
     * background colour.
     */
    private fun ActivityScenario<MainActivity>.background(name: String) = ImageIO.read(png(compose, name)).let { it.getRGB(2, it.height / 2) }

    @Test
    fun homeShowsItsSectionsAndTheirLinksNavigate() {
        // Saved before start so that the first load shows page 2 at 40% in the continue card.
        runBlocking { repo.saveProgress(Progress("la-mesa-compartida", "", 2, 40.0)) }
        val s = start()
        waitText("Página 2 · 40% leído")
        // Each home section title and link must appear exactly once.
        listOf("Buscar libro, autor o categoría", "Tu biblioteca, sin conexión", "Luz para el camino", "Novedades", "Ver todas las categorías", "Colecciones", "Acerca del sistema")
            .forEach { assertEquals(it, 1, count(it)) }
        // The newest book opens the row; the oldest is far off to its right.
        assertEquals(listOf(1, 0), listOf("Revista juvenil: primeros pasos", "Historia de la comunidad").map(::count))
        s.png(compose, "browse-home")
        clearStarted()
        // The reader is not opened here; the check is only on the bookId extra of the started
        // intent.
        click("Seguir leyendo")
        assertEquals("la-mesa-compartida", started()!!.getStringExtra("bookId"))
        click("Luz para el camino")
        waitText("Lámpara es á mis pies")
        back()
        // Paused, the slider stays on the chosen slide; its app:// link opens the route.
        compose.onNodeWithContentDescription("Pausar anuncios").performClick()
        compose.onNodeWithContentDescription("Anuncio 3 de 3").performClick()
        waitText("Conoce el proyecto")
        click("Acerca de")
        waitText("Acerca de Faro")
        back()
        click("Ver todas las categorías")
        waitText("Material ministerial")
        back()
        click("Acerca del sistema")
        waitText("Legal y privacidad")
    }

    @Test
    fun topBarTabsOfflineBannerAndTheDestinationExtra() {
        val s = start("library")
        waitText("Todos los documentos")
        // With the default config all five tabs are shown, in this order.
        assertEquals(listOf("Inicio", "Biblioteca", "Devocionales", "Mis lecturas", "Cuenta"), tabs())
        listOf("Faro Biblioteca Digital", "LEE · REFLEXIONA · CRECE", SiteDefaults.UI_TEXT.offlineBanner).forEach { assertEquals(it, 1, count(it)) }
        // A top-level route shows no back button.
        assertEquals(0, compose.onAllNodesWithContentDescription("Volver").fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Buscar documentos").performClick()
        // Opening search must show an editable text field.
        compose.onNode(hasSetTextAction()).assertExists()
        s.png(compose, "browse-search")
        back()
        waitText("Todos los documentos")
        click("Devocionales")
        waitText("Anteriores")
        // The click fails unless exactly one node carries this description, so it also checks that
        // the refresh action is shown.
        compose.onNodeWithContentDescription("Actualizar").performClick()
        go(s, "my")
        waitText("Tu progreso, favoritos y notas")
        // A validated network hides the banner.
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        // setNetworkCapabilities changes only what the manager reports, so the registered
        // callbacks are then invoked by hand on the main thread.
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        s.onActivity { shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(manager.activeNetwork!!, caps) } }
        compose.waitUntil(5_000) { count(SiteDefaults.UI_TEXT.offlineBanner) == 0 }
    }

    @Test
    fun libraryCategoriesCollectionsAndSearchListTheirBooks() {
        runBlocking { repo.saveProgress(Progress("la-mesa-compartida", "", 2, 40.0)) }
        val s = start("library")
        waitText("Continuar leyendo")
        // Being read: in "Continuar leyendo" and in the full list; among the three newest: in "Novedades" too.
        assertEquals(listOf(2, 2, 1), listOf("La mesa compartida", "Revista juvenil: primeros pasos", "Historia de la comunidad").map(::count))
        s.png(compose, "browse-library")
        click("Categorías")
        waitText("Jóvenes")
        s.png(compose, "browse-categories")
        click("Jóvenes")
        compose.waitUntil(5_000) { shown() == listOf("Revista juvenil: primeros pasos") }
        click("Inicio")
        click("Lecturas diarias")
        // Only the books of the collection remain, in the order of titles.
        compose.waitUntil(5_000) { shown() == listOf("Luz en el camino", "La mesa compartida") }
        s.png(compose, "browse-collection")
        compose.onNodeWithContentDescription("Buscar documentos").performClick()
        // A lowercase query must still find its single book.
        compose.onNode(hasSetTextAction()).performTextReplacement("ortega")
        compose.waitUntil(5_000) { shown() == listOf("Manual del líder de grupo") }
    }

    @Test
    fun detailReadsDownloadsAndTogglesTheFavouriteShownInMy() {
        val s = start("detail/luz-en-el-camino")
        waitText("Libro · EPUB · 3 páginas · Lecturas diarias")
        // Twice toggles back: the stored favourite goes.
        click("Favorito")
        waitText("En favoritos")
        click("En favoritos")
        // One "Favorito" node again means the label has switched back.
        compose.waitUntil(5_000) { count("Favorito") == 1 }
        // The stored favourites must be empty too, not just the label.
        assertTrue(runBlocking { repo.library.first().favorites }.isEmpty())
        click("Favorito")
        click("Descargar")
        waitText("Disponible sin conexión")
        waitText("En favoritos")
        s.png(compose, "browse-detail")
        clearStarted()
        click("Leer")
        // The Leer button starts the reader with this book's id.
        assertEquals("luz-en-el-camino", started()!!.getStringExtra("bookId"))
        click("Mis lecturas")
        waitText("Luz en el camino")
    }

    @Test
    fun myShowsReadingAndLinksToDownloadsNotesAndBookmarks() {
        runBlocking { repo.saveProgress(Progress("la-mesa-compartida", "", 2, 40.0)) }
        val s = start("my")
        waitText("Ana Robles · EPUB · 40% leído")
        s.png(compose, "browse-my")
        clearStarted()
        click("La mesa compartida")
        assertEquals("la-mesa-compartida", started()!!.getStringExtra("bookId"))
        // Each chip opens a screen checked by its empty-state or heading text, and back must
        // return to the Mis lecturas screen before the next chip.
        mapOf("Descargas" to "Documentos para leer sin conexión", "Notas" to "Todavía no hay anotaciones", "Marcadores" to "Todavía no hay marcadores").forEach { (chip, text) ->
            click(chip)
            waitText(text)
            back()
            waitText("Tu progreso, favoritos y notas")
        }
    }

    @Test
    fun settingsAreSavedAndTheThemeAppliesAppWideAfterARestart() {
        val dark = 0xFF101923.toInt()
        val s = start("settings")
        click("Oscuro")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Oscuro") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        // The first slider is set to 1.5, which the label shows as 150%.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0].performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
        waitText("Tamaño de letra · 150%")
        click("Horizontal")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Horizontal") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(isToggleable())[0].performClick()
        // The first toggle must turn scroll off in the model before the second one is clicked.
        until { !model.settings.value.scroll }
        compose.onAllNodes(isToggleable())[1].performClick()
        // The expected value lists every stored field, so the wait ends only when all choices made
        // above are saved together.
        until { runBlocking { repo.settings.first() } == ReaderSettings("Oscuro", 1.5, 1.5, 1.0, 0.5f, "Horizontal", false) }
        assertEquals(dark, s.background("browse-settings"))
        // Closing and starting again checks that the stored dark theme is applied to the new
        // activity, not only to the screen it was chosen on.
        s.close()
        assertEquals(dark, start().background("browse-home-dark"))
        // Saves the default settings again so the dark theme does not stay stored after this test.
        runBlocking { repo.updateSettings(ReaderSettings()) }
    }

    @Test
    fun helpLeadsToItsScreensAndAboutShowsTheOrganisation() {
        val s = start("help")
        waitText("¿Cómo guardo un libro?")
        s.png(compose, "browse-help")
        // Each help button must lead to the screen with the paired title, and back must return to
        // help.
        mapOf("Recuperar contenido" to "Recuperar contraseña", "Liberar espacio sin perder mis libros" to "Almacenamiento", "Activar devocionales" to "Notificaciones").forEach { (button, title) ->
            click(button)
            waitText(title)
            back()
            waitText("Ayuda y contacto")
        }
        // No e-mail configured: the website, or the default one.
        clearStarted()
        click("Contactar a soporte")
        // With no contact e-mail configured, support opens the website in a VIEW intent.
        started()!!.let { assertEquals(listOf(Intent.ACTION_VIEW, "https://aurora.example"), listOf(it.action, it.dataString)) }
        go(s, "about")
        waitText("Para información acerca de Faro, visita faro.example.")
        // The about screen shows the legal link but no website button here.
        assertEquals(listOf(1, 0), listOf("Legal y privacidad", "Visitar sitio web").map(::count))
        s.png(compose, "browse-about")
    }

    @Test
    fun appConfigFlagsHideSectionsTabsAndActionsAndAnEmptyCatalogueShowsTheEmptyState() {
        runBlocking { repo.saveProgress(Progress("la-mesa-compartida", "", 2, 40.0)) }
        start()
        // Each of these texts is checked once before the flags are turned off and must vanish
        // afterwards.
        val hidden = listOf("Buscar libro, autor o categoría", "Luz para el camino", "Seguir leyendo", "Novedades", "Ver todas las categorías", "Colecciones", "Acerca del sistema", "Lectura con propósito.")
        waitText("Seguir leyendo")
        hidden.forEach { assertEquals(it, 1, count(it)) }
        config {
            it.copy(homeShowSearch = false, homeShowPlans = false, homeShowContinue = false, homeShowNews = false, showTopics = false, showCollections = false,
                footerShowAbout = false, footerShowText = false, navLibrary = false, navMy = false, showSearch = false, showRefresh = false)
        }
        compose.waitForIdle()
        hidden.forEach { assertEquals(it, 0, count(it)) }
        // A sum of 0 means neither the search icon nor the refresh icon is left.
        assertEquals(0, compose.onAllNodesWithContentDescription("Buscar documentos").fetchSemanticsNodes().size + compose.onAllNodesWithContentDescription("Actualizar").fetchSemanticsNodes().size)
        assertEquals(listOf("Inicio", "Devocionales", "Cuenta"), tabs())
        // Turning some tabs back on and others off shows that each flag maps to its own tab.
        config { it.copy(navLibrary = true, navMy = true, navDevotionals = false, navProfile = false) }
        compose.waitForIdle()
        assertEquals(listOf("Inicio", "Biblioteca", "Mis lecturas"), tabs())
        // Clearing the books in the DAO must make the screens show the empty state without a
        // restart.
        runBlocking { repo.dao.clearBooks() }
        waitText("Tu biblioteca te espera")
    }

    @Test
    fun searchMatchesTitleAuthorOrCategoryAndCategoriesCountTheirBooks() {
        // One more book in Familia makes that category count 2.
        runBlocking { repo.dao.books(listOf(BookEntity.from(Book("otra", "Otra lectura", "Autor", "Familia", "", "EPUB", 1)))) }
        val s = start("categories")
        listOf("Familia" to 2, "Jóvenes" to 1, "Biblias" to 0).forEach { (category, books) ->
            compose.onNode(hasText(category) and hasText("$books documentos")).assertExists()
        }
        go(s, "search")
        val field = compose.onNode(hasSetTextAction())
        // Matching ignores case and surrounding spaces; an empty query lists every book and a
        // query with no match lists none.
        mapOf("robles" to listOf("La mesa compartida"), "LIDERAZGO" to listOf("Manual del líder de grupo"), " juvenil " to listOf("Revista juvenil: primeros pasos"), "" to titles, "zzz" to emptyList())
            .forEach { (query, expected) ->
                field.performTextReplacement(query)
                compose.waitUntil(5_000) { shown() == expected }
            }
        // Left by the last query, the one with no match.
        assertEquals(1, count("Sin resultados"))
    }

    @Test
    fun contactAndAboutOpenOnlyMailOrHttpsAndSayWhenNothingCanOpen() {
        val s = start("help")
        config { it.copy(contactEmail = "soporte@faro.example", website = "http://faro.example") }
        clearStarted()
        click("Contactar a soporte")
        // Only the part before the first encoded space is compared, so the rest of the subject is
        // not checked.
        started()!!.let { assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:soporte@faro.example?subject=Ayuda"), listOf(it.action, it.dataString!!.substringBefore("%20"))) }
        // With activity checking on, starting an intent nothing resolves throws, so the click
        // reaches the toast branch.
        shadowOf(app).checkActivities(true)
        click("Contactar a soporte")
        assertEquals("No hay una aplicación disponible para contactar", ShadowToast.getTextOfLatestToast())
        // Turned off again so that the following clicks are recorded normally.
        shadowOf(app).checkActivities(false)
        go(s, "about")
        waitText("Visitar sitio web")
        clearStarted()
        click("Visitar sitio web")
        // An http website starts nothing.
        assertNull(started())
        click("Correo: soporte@faro.example")
        assertEquals("mailto", started()!!.data!!.scheme)
        config { it.copy(website = "https://faro.example") }
        click("Visitar sitio web")
        // Once the website is https, the same button opens it in a VIEW intent.
        started()!!.let { assertEquals(listOf(Intent.ACTION_VIEW, "https://faro.example"), listOf(it.action, it.dataString)) }
    }
}
