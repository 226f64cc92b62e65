package org.dalrelia.biblioteca

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.dalrelia.biblioteca.ui.reader.AnnotationDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Temporary probe (removed after use).
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h470dp")
class ScratchDialogProbe {
    @get:Rule val compose = createComposeRule()
    private fun probe(note: Boolean, text: String) {
        compose.setContent { AnnotationDialog(Locator(Url("a"), MediaType.XHTML, text = Locator.Text(highlight = text)), note, {}) { _, _, _ -> } }
        val r = runCatching { compose.waitUntil(20_000) { compose.onAllNodesWithText("Guardar").fetchSemanticsNodes().isNotEmpty() } }
        println("PROBE note=$note text=$text -> ${r.exceptionOrNull()?.message?.take(60) ?: "ok"}")
    }
    @Test fun noteShort() = probe(true, "1. Un paso a la v")
    @Test fun highlightShort() = probe(false, "1. Un paso a la v")
    @Test fun noteLong() = probe(true, "1. Un paso a la vez y otro paso más allá del camino")
}
