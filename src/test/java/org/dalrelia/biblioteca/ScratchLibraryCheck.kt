package org.dalrelia.biblioteca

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
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.Progress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class ScratchLibraryCheck {
    @get:Rule val compose = createEmptyComposeRule()

    private fun waitText(t: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun scrollTo(t: String) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(t, substring = true))

    private fun go(s: androidx.test.core.app.ActivityScenario<org.dalrelia.biblioteca.ui.MainActivity>, route: String) = s.onActivity {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent::class.java, android.content.Intent().putExtra("destination", route)))
    }

    @Test fun screens() {
        val s = Screens.main()
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        s.png(compose, "scratch-home")
        scrollTo("Luz en el camino")
        s.png(compose, "scratch-home2")
        scrollTo("Colecciones")
        scrollTo("Lecturas diarias")
        compose.onNodeWithText("Lecturas diarias").performClick()
        waitText("La mesa compartida")
        s.png(compose, "scratch-collection")
        compose.onNodeWithText("Biblioteca").performClick()
        waitText("Todos los documentos")
        s.png(compose, "scratch-library")
        compose.onNodeWithContentDescription("Buscar documentos").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("ortega")
        waitText("Manual del líder")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Luz en el camino").fetchSemanticsNodes().size)
        s.png(compose, "scratch-search")
        compose.onNodeWithText("Manual del líder", substring = true).performClick()
        waitText("Descargar")
        s.png(compose, "scratch-detail")
        compose.onNodeWithText("Favorito").performClick()
        waitText("En favoritos")
        // Guest download of a book that needs an account → message, profile
        compose.onNodeWithText("Descargar").performClick()
        waitText("Crea tu cuenta")
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.waitForIdle()
        // Categories and one with an accent
        go(s, "categories")
        waitText("Jóvenes")
        compose.onNodeWithText("Jóvenes").performClick()
        waitText("Revista juvenil")
        s.png(compose, "scratch-category")
        // Guest download allowed
        go(s, "detail/luz-en-el-camino")
        waitText("Descargar")
        compose.onNodeWithText("Descargar").performClick()
        waitText("Disponible sin conexión")
        compose.onNodeWithText("Leer").performClick()
        compose.waitForIdle()
        s.onActivity { val next = shadowOf(it).nextStartedActivity; assertEquals("luz-en-el-camino", next.getStringExtra("bookId")) }
        // Downloads
        go(s, "downloads")
        waitText("Eliminar")
        s.png(compose, "scratch-downloads")
        // Personal
        val repo = Screens.app.repository
        runBlocking {
            repo.saveProgress(Progress("la-mesa-compartida", "", 2, 50.0, System.currentTimeMillis()))
            repo.saveAnnotation(Annotation("a1", "demo", "la-mesa-compartida", "bookmark", "{}", 2, label = "Marca uno"))
            repo.saveAnnotation(Annotation("a2", "demo", "la-mesa-compartida", "highlight", "{}", 2, selectedText = "Texto resaltado"))
        }
        compose.onNodeWithText("Mis lecturas").performClick()
        waitText("La mesa compartida")
        waitText("Manual del líder")
        s.png(compose, "scratch-my")
        compose.onNodeWithText("Marcadores").performClick()
        waitText("Marca uno")
        s.png(compose, "scratch-bookmarks")
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.onNodeWithText("Notas").performClick()
        waitText("Texto resaltado")
        assertEquals(0, compose.onAllNodesWithText("Marca uno").fetchSemanticsNodes().size)
        compose.onNodeWithText("Borrar").performClick()
        waitText("Todavía no hay anotaciones")
        s.png(compose, "scratch-annotations")
        // Settings
        go(s, "settings")
        waitText("Tamaño de letra")
        compose.onNodeWithText("Oscuro").performClick()
        compose.waitUntil(5_000) { runBlocking { repo.settings.first().theme } == "Oscuro" }
        compose.onNodeWithText("Horizontal").performClick()
        compose.waitUntil(5_000) { runBlocking { repo.settings.first().orientation } == "Horizontal" }
        compose.waitForIdle()
        s.png(compose, "scratch-settings")
        assertTrue(true)
    }
}
