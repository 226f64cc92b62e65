package org.dalrelia.biblioteca

import android.content.Intent
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.ui.reader.ReaderActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: `mvn test -Dtest=AppRun [-Dapp.route=ROUTE] [-Dapp.book=ID]` starts the
 * app as its host does and saves a PNG of the screen in target/screens/.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val book = System.getProperty("app.book").orEmpty()
        val route = System.getProperty("app.route").orEmpty()
        // The reader opens a book of the catalogue that MainActivity's start loads.
        val main = Screens.main(route)
        // The start loads the catalogue and site content in the background. Wait (at most 20 s) until it has finished:
        // the status line of the first refresh with a server, the site content without one. Reading the screen in the
        // condition runs the app's queued main-thread work, as the tests' waits do.
        val repository = Screens.app.repository
        runCatching {
            compose.waitUntil(20_000) {
                if (repository.remoteEnabled) listOf("Actualizado · ", "Servidor no disponible").any { compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty() }
                else compose.waitForIdle().let { runBlocking { repository.content.first() }.devotionals.isNotEmpty() }
            }
        }
        val file = if (book.isEmpty()) main.png(compose, "app-${route.ifEmpty { "home" }.replace('/', '_')}") else {
            val reader = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", book))
            // Until the navigator shows the book's text (at most 20 s).
            runCatching {
                compose.waitUntil(20_000) {
                    var shown = false
                    reader.onActivity { shown = ((it.supportFragmentManager.findFragmentByTag("reader")?.view as? ScrollView)?.getChildAt(0) as? TextView)?.text?.isNotEmpty() == true }
                    shown
                }
            }
            reader.png(compose, "reader-$book")
        }
        println("Screen saved to ${file.absolutePath}")
        assertTrue(file.length() > 0)
    }
}
