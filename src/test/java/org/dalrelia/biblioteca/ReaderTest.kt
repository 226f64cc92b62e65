/*
 * Drives the reading screens end to end under Robolectric with native graphics. Each test starts
 * MainActivity through Screens at a route, clicks what opens a book, then launches the
 * ReaderActivity intent that the shadow application recorded. The reader's text is reached through
 * the fragment tagged "reader", whose ScrollView holds a TextView. Waits poll either Compose
 * semantics nodes or that TextView, with a 30-second limit. Selection menus are opened and clicked
 * by hand, highlights are counted as BackgroundColorSpan spans, and saved progress and annotations
 * are read back from Screens.app.repository.
 */
package org.dalrelia.biblioteca

import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.RootMatchers.isDialog
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.ui.reader.ReaderActivity
import org.hamcrest.Matchers.containsString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The reading jobs, from the app's start: open, progress, panels, annotate, the app's lists. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall enough for two annotation cards; at 360dp wide a text field in an AlertDialog never idles under Robolectric.
@Config(qualifiers = "w320dp-h800dp")
class ReaderTest {
    /**
     * An empty rule has no content of its own, so it queries whichever activity the scenarios have
     * started, MainActivity or ReaderActivity.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val epub = "luz-en-el-camino"
    /**
     * A getter, so each use reads the application's current repository instead of one captured
     * when the test instance was built.
     */
    private val repository get() = Screens.app.repository

    /**
     * Passes as soon as any node's text contains the given text, so a fragment of a longer label
     * is enough. It throws after 30 seconds.
     */
    private fun waitText(text: String) = compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waits until no node's text contains the given text, for example after a dialog closes or a
     * card is deleted.
     */
    private fun waitGone(text: String) = compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    /**
     * onNodeWithText needs exactly one node with this whole text, so it fails on zero or several
     * matches.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Clicks what opens the reader in MainActivity, leaves it and starts the activity it asked for. */
    private fun read(main: ActivityScenario<*>, button: String, index: Int = 0): ActivityScenario<ReaderActivity> {
        // The index picks among several buttons with the same label, as on lists where every card
        // has "Abrir".
        compose.onAllNodesWithText(button)[index].performClick()
        main.close()
        // Robolectric only records the start request. nextStartedActivity takes the recorded
        // intent off the shadow's queue, and the test then launches that intent itself.
        return ActivityScenario.launch(shadowOf(Screens.app).nextStartedActivity)
    }

    /**
     * Returns the scenario once the given text is on screen, so callers can pass it straight to
     * read or close it.
     */
    private fun main(route: String, text: String) = Screens.main(route).also { waitText(text) }

    /**
     * Throws while the fragment is absent, has no view, or its layout differs. waitShown relies on
     * that and catches it.
     */
    private fun readerText(reader: ActivityScenario<ReaderActivity>): TextView {
        lateinit var view: TextView
        // onActivity runs on the main thread, and the lateinit var carries the view out of the
        // lambda.
        reader.onActivity { view = (it.supportFragmentManager.findFragmentByTag("reader")!!.requireView() as ScrollView).getChildAt(0) as TextView }
        return view
    }

    private fun waitShown(reader: ActivityScenario<ReaderActivity>, text: String) = compose.waitUntil(30_000) {
        // Any failure to reach the view counts as "not shown yet", so polling starts before the
        // reader has laid out its text.
        runCatching { readerText(reader).text.contains(text) }.getOrDefault(false)
    }

    /**
     * Counts BackgroundColorSpan spans over the whole text. The tests expect a saved highlight or
     * note to add one and a deletion to remove it.
     */
    private fun highlights(reader: ActivityScenario<ReaderActivity>) = (readerText(reader).text as Spanned).let { it.getSpans(0, it.length, BackgroundColorSpan::class.java).size }

    /**
     * Builds a locator JSON for chapter file capN at the chapter's start. For example, location(3)
     * points at OEBPS/cap3.xhtml, position 3, progression 0.
     */
    private fun location(position: Int) = """{"href":"OEBPS/cap$position.xhtml","type":"application/xhtml+xml","locations":{"position":$position,"progression":0}}"""

    private fun goTo(page: String) {
        // The dialog has a single text field, so hasSetTextAction finds it without a label.
        click("Ir a"); compose.onNode(hasSetTextAction()).performTextInput(page); click("Ir")
    }

    /**
     * Checks three ways of opening a book: from the detail screen, with a location passed in the
     * intent, and from downloads once the stored file is overwritten.
     */
    @Test
    fun opensFromTheAppAtTheRequestedPlaceOrReportsAnUnreadableFile() {
        val first = read(main("detail/$epub", "Leer"), "Leer")
        waitShown(first, "Hay mañanas")
        first.png(compose, "reader-epub")
        first.close()
        // A requested location (as an annotation asks) wins over the saved progress.
        runBlocking { repository.saveProgress(Progress(epub, location(3), 3, 66.0)) }
        // Launches the reader directly with the extras an annotation would pass, after progress
        // was saved at position 3. The chapter-2 text shows the extra location wins.
        val requested = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", epub).putExtra("location", location(2)))
        waitShown(requested, "En muchas casas"); requested.close()
        runBlocking { repository.download(epub) }
        // download leaves exactly one .epub under filesDir/publications, and single() fails
        // otherwise. Writing a few text bytes over it makes the file unreadable, so opening it
        // from downloads must show the error dialog.
        File(Screens.app.filesDir, "publications").listFiles()!!.single { it.extension == "epub" }.writeText("dañado")
        read(main("downloads", "Leer"), "Leer")
        waitText("No se reconoce el documento")
        click("Cerrar")
        waitGone("No se reconoce el documento")
    }

    /**
     * Choosing a chapter from the index must survive closing the reader. The detail button then
     * reads "Seguir leyendo", and home shows the page and percent.
     */
    @Test
    fun progressIsSavedRestoredAndShownOnHome() {
        val reader = read(main("detail/$epub", "Leer"), "Leer")
        // The index button only appears once the book has loaded, so the test waits for it before
        // clicking.
        waitText("Índice"); click("Índice")
        click("La mesa compartida")
        waitShown(reader, "En muchas casas")
        reader.close()
        val again = read(main("detail/$epub", "Seguir leyendo"), "Seguir leyendo")
        waitShown(again, "En muchas casas"); again.close()
        // Home's "Continuar leyendo": EPUB progress is totalProgression, position 2 of 4 starts at a quarter.
        Screens.main(); compose.waitUntil(30_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        // performScrollToNode fails if no item has this text, so the scroll itself is the
        // assertion on home's card.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Página 2 · 25% leído"))
    }

    /**
     * Jumping to a page inside another chapter must be saved as that page, not as the chapter's
     * first position.
     */
    @Test
    fun aGoToIntoAnotherChapterLandsOnItsTargetNotTheChapterStart() {
        val reader = read(main("detail/$epub", "Leer"), "Leer")
        waitShown(reader, "Hay mañanas")
        // Chapter 3 spans positions 3 and 4; position 4 is its second half.
        goTo("4"); waitShown(reader, "Antes de dormir")
        // The saved page is polled from the repository, because saving happens after the reader
        // moves.
        compose.waitUntil(30_000) { runBlocking { repository.progress(epub) }?.page == 4 }
    }

    /**
     * Uses the book without an outline to reach every panel in turn: index, page jump, search,
     * page text with its selection menu, and settings.
     */
    @Test
    fun panelsAreReachedFromTheReaderBars() {
        val reader = read(main("detail/guia-breve-de-estudio", "Leer"), "Leer")
        waitShown(reader, "Preparar el encuentro")
        // Without an outline the index lists the pages.
        click("Índice"); click("Página 3")
        waitShown(reader, "Llevarlo a la vida")
        // Back closes the open panel, so the next bar button is reachable.
        pressBack()
        click("Ir a")
        val field = compose.onNode(hasSetTextAction())
        // Digits only, from 1 to the page count.
        field.performTextInput("4"); compose.onNodeWithText("Ir").assertIsNotEnabled()
        field.performTextReplacement("0"); compose.onNodeWithText("Ir").assertIsNotEnabled()
        field.performTextReplacement("x2"); compose.onNodeWithText("Ir").assertIsEnabled().performClick()
        waitShown(reader, "Leer con atención")
        pressBack()
        compose.onNodeWithContentDescription("Buscar").performClick()
        compose.onNodeWithText("Palabras o frase").performTextInput("semana")
        // After typing, more than one node shows "Buscar"; the last match in tree order is
        // clicked.
        compose.onAllNodesWithText("Buscar").fetchSemanticsNodes().size.let { compose.onAllNodesWithText("Buscar")[it - 1].performClick() }
        waitText("repetir cada semana")
        reader.png(compose, "reader-search")
        // Clicking a result moves the reader to the page holding that match, which carries the
        // first page's text.
        compose.onNodeWithText("repetir cada semana", substring = true).performClick()
        waitShown(reader, "Preparar el encuentro")
        pressBack()
        click("Texto"); waitText("Texto de la página 1")
        // The panel's page, looked up on each call (its window is a dialog's).
        fun panelText() = runCatching {
            lateinit var view: TextView
            // The panel is a View inside a dialog window, so Espresso with isDialog is used
            // instead of the Compose rule. The check lambda only captures the found view.
            onView(withText(containsString("Comienza con una oración breve"))).inRoot(isDialog()).check(matches(isDisplayed())).check { found, _ -> view = found as TextView }
            view
        }.getOrNull()
        compose.waitUntil(30_000) { panelText() != null }
        // Fetched once more after the wait, so page is the view the panel currently shows.
        val page = panelText()!!
        // "una" stands earlier too ("Ten a mano una libreta"); the chosen one starts past the 80 characters of stored context.
        val start = page.text.indexOf("con una") + 4
        reader.onActivity {
            Selection.setSelection(page.text as Spannable, start, start + 3)
            // The panel's own window has no action mode; the activity's content view starts one with the panel's callback.
            page.customSelectionActionModeCallback.let { callback -> it.findViewById<View>(android.R.id.content)!!.startActionMode(callback)!!.let { mode -> callback.onActionItemClicked(mode, mode.menu.findItem(1)) } }
        }
        click("Guardar"); waitText("Anotación guardada")
        // Waits until the panel's text carries exactly one highlight and it starts at start. That
        // shows the later "una" was marked, not the earlier one.
        compose.waitUntil(30_000) { (panelText()?.text as? Spanned)?.let { text -> text.getSpans(0, text.length, BackgroundColorSpan::class.java).map(text::getSpanStart) } == listOf(start) }
        pressBack()
        compose.onNodeWithContentDescription("Ajustes").performClick()
        click("Horizontal")
        // requestedOrientation is read inside onActivity, on the main thread, and polled until the
        // setting takes effect.
        compose.waitUntil(30_000) { var orientation = 0; reader.onActivity { orientation = it.requestedOrientation }; orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
    }

    /**
     * Adds a note from the selection menu, a bookmark from the bar, then opens and deletes the
     * note from the notes panel, checking the highlight span appears and goes.
     */
    @Test
    fun annotationsAreMadeListedOpenedAndDeletedInTheReader() {
        val reader = read(main("detail/$epub", "Leer"), "Leer")
        waitShown(reader, "Hay mañanas")
        // Selecting text and picking "Nota" in the selection menu.
        reader.onActivity {
            val view = readerText(reader)
            // Selects the first 16 characters of the reader's text. The callback and action mode
            // are driven by hand because no touch selection happens under Robolectric.
            Selection.setSelection(view.text as Spannable, 0, 16)
            val callback = view.customSelectionActionModeCallback
            val mode = view.startActionMode(callback)
            // Item 101 of the reader's own selection mode is clicked directly.
            callback.onActionItemClicked(mode, mode.menu.findItem(101))
        }
        waitText("Añadir nota")
        compose.onNodeWithText("Tu nota").performTextInput("Idea clave")
        click("Guardar"); waitText("Anotación guardada")
        // The saved note shows in the text as one background span.
        compose.waitUntil(30_000) { highlights(reader) == 1 }
        goTo("3"); waitShown(reader, "Cuando cae la tarde"); pressBack()
        // The bookmark is taken on page 3, after the jump above.
        compose.onNodeWithContentDescription("Añadir marcador").performClick(); waitText("Marcador guardado")
        click("Notas"); waitText("Idea clave")
        // The library lists the bookmark before the note, the reverse of the order they were made.
        assertEquals(listOf("bookmark", "note"), runBlocking { repository.library.first().annotations.map { it.kind } })
        // Newest first: the bookmark, then the note.
        compose.onAllNodesWithText("Abrir")[1].performClick()
        waitShown(reader, "Hay mañanas")
        // Deleting the same note must also remove its span from the reader's text.
        compose.onAllNodesWithText("Borrar")[1].performClick()
        waitGone("Idea clave")
        compose.waitUntil(30_000) { highlights(reader) == 0 }
    }

    /**
     * Seeds three annotations straight into the repository, then uses the annotations and
     * bookmarks screens to open and delete them.
     */
    @Test
    fun theAppsListsOpenTheBookAtTheAnnotationAndDeleteIt() {
        // Builds a0 note at position 3, a1 highlight at 2 and a2 bookmark at 2. createdAt is 1000,
        // 1001 and 1002, so a2 is newest and a0 oldest.
        val (note, highlight, bookmark) = listOf("note" to 3, "highlight" to 2, "bookmark" to 2).mapIndexed { i, (kind, position) ->
            Annotation("a$i", "", epub, kind, location(position), position, "Marca $i", "Texto $kind", note = "Nota $i", createdAt = 1_000L + i)
        }
        runBlocking { listOf(note, highlight, bookmark).forEach { repository.saveAnnotation(it) } }
        val list = main("annotations", "Texto highlight")
        // The bookmark's title "Marca 2" is not on the annotations list; bookmarks have their own
        // route.
        assertTrue(compose.onAllNodesWithText("Marca 2").fetchSemanticsNodes().isEmpty())
        // Newest first: the second card is the older note.
        read(list, "Abrir", 1).also { waitShown(it, "Cuando cae la tarde") }.close()
        val back = main("annotations", "Texto highlight")
        // The first card is the highlight, so deleting it leaves only the note on this screen.
        compose.onAllNodesWithText("Borrar")[0].performClick()
        waitGone("Texto highlight")
        back.close()
        main("bookmarks", "Marca 2")
        compose.onNodeWithText("Abrir").performClick()
        // The intent is only inspected, not launched. Its location extra must be the bookmark's
        // stored location string, unchanged.
        assertEquals(bookmark.location, shadowOf(Screens.app).nextStartedActivity.getStringExtra("location"))
        compose.onNodeWithText("Borrar").performClick()
        waitGone("Marca 2")
        // Only the note a0 is left after the highlight and the bookmark are deleted.
        assertEquals(listOf("a0"), runBlocking { repository.library.first().annotations.map { it.id } })
    }
}
