package org.dalrelia.biblioteca

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.ui.reader.ReaderActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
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
        // The start loads the catalogue and site content in the background: wait for them (at most 10 s).
        runBlocking { withTimeoutOrNull(10_000) { Screens.app.repository.content.first { it.devotionals.isNotEmpty() } } }
        // waitUntil runs the app's frames and queued main-thread work while it waits.
        runCatching { compose.waitUntil(3_000) { false } }
        val file = if (book.isEmpty()) main.png(compose, "app-${route.ifEmpty { "home" }.replace('/', '_')}") else {
            val reader = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", book))
            compose.waitForIdle()
            Thread.sleep(1500)
            reader.png(compose, "reader-$book")
        }
        println("Screen saved to ${file.absolutePath}")
        assertTrue(file.length() > 0)
    }
}
