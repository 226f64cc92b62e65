package org.dalrelia.biblioteca

import android.content.Intent
import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.ui.reader.ReaderActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

// Scratch check of the reader (temporary, removed after use).
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScratchReaderCheck {
    @get:Rule val compose = createEmptyComposeRule()

    private fun dump(tag: String) = println("=== $tag\n" + compose.onAllNodes(isRoot()).let { r -> (0 until r.fetchSemanticsNodes().size).joinToString("\n") { r[it].printToString() } })
    private fun wait(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private val repo get() = Screens.app.repository

    private fun readerText(s: ActivityScenario<ReaderActivity>): TextView {
        var tv: TextView? = null
        s.onActivity { a -> tv = (a.supportFragmentManager.findFragmentByTag("reader")!!.requireView() as ScrollView).getChildAt(0) as TextView }
        return tv!!
    }

    @Test fun epub() {
        runBlocking { repo.initialize() }
        val id = "luz-en-el-camino"
        val s = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", id))
        wait("Índice"); Thread.sleep(800); compose.waitForIdle()
        compose.onNodeWithText("Índice").performClick(); compose.waitForIdle()
        compose.onNodeWithText("La mesa compartida").performClick(); compose.waitForIdle(); Thread.sleep(800); compose.waitForIdle()
        println("TEXT after toc: " + readerText(s).text.take(60))
        Thread.sleep(500)
        println("PROGRESS: " + runBlocking { repo.progress(id) })
        // close sheet
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle()
        // bookmark
        compose.onNodeWithContentDescription("Añadir marcador").performClick(); wait("Marcador guardado")
        // highlight through the selection menu
        val tv = readerText(s)
        s.onActivity {
            Selection.setSelection(tv.text as Spannable, 10, 30)
            val mode = object : ActionMode() {
                override fun setTitle(title: CharSequence?) {}; override fun setTitle(resId: Int) {}
                override fun setSubtitle(subtitle: CharSequence?) {}; override fun setSubtitle(resId: Int) {}
                override fun setCustomView(view: View?) {}; override fun invalidate() {}; override fun finish() {}
                override fun getMenu(): Menu? = null; override fun getTitle(): CharSequence? = null; override fun getSubtitle(): CharSequence? = null
                override fun getCustomView(): View? = null; override fun getMenuInflater(): MenuInflater? = null
            }
            tv.customSelectionActionModeCallback.onActionItemClicked(mode, RoboMenuItem(101))
        }
        wait("Añadir nota"); compose.onNodeWithText("Tu nota").performTextInput("Idea clave")
        compose.onNodeWithText("Guardar").performClick(); wait("Anotación guardada"); Thread.sleep(500); compose.waitForIdle()
        println("SPANS: " + (readerText(s).text as android.text.Spanned).getSpans(0, 9999, android.text.style.BackgroundColorSpan::class.java).size)
        println("ANNOTATIONS: " + runBlocking { repo.library.first().annotations.filter { it.bookId == id } })
        compose.onNodeWithText("Notas").performClick(); compose.waitForIdle()
        dump("notes")
        compose.onAllNodesWithText("Borrar")[0].performClick(); compose.waitForIdle(); Thread.sleep(300)
        println("ANNOTATIONS after delete: " + runBlocking { repo.library.first().annotations.filter { it.bookId == id }.size })
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle()
        // search
        compose.onNodeWithContentDescription("Buscar").performClick(); compose.waitForIdle()
        compose.onNodeWithText("Palabras o frase").performTextInput("camino")
        compose.onAllNodesWithText("Buscar")[compose.onAllNodesWithText("Buscar").fetchSemanticsNodes().size - 1].performClick()
        Thread.sleep(1000); compose.waitForIdle()
        dump("search")
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle()
        compose.onNodeWithText("Ir a").performClick(); compose.waitForIdle()
        dump("page")
        compose.onNode(hasSetTextAction()).performTextInput("3"); compose.waitForIdle(); dump("page2"); compose.onNodeWithText("Ir").performClick(); Thread.sleep(800); compose.waitForIdle(); Thread.sleep(800); compose.waitForIdle()
        println("TV after page: " + readerText(s).text.take(60))
        println("PROGRESS after page: " + runBlocking { repo.progress(id) })
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle()
        compose.onNodeWithContentDescription("Ajustes").performClick(); compose.waitForIdle()
        dump("settings")
        s.png(compose, "scratch-epub-end")
        s.close(); Thread.sleep(500)
        val again = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", id))
        wait("Índice"); Thread.sleep(1000); compose.waitForIdle()
        println("TV reopened: " + readerText(again).text.take(40))
        again.close(); Thread.sleep(300)
        val loc = """{"href":"OEBPS/cap1.xhtml","type":"application/xhtml+xml","locations":{"position":1}}"""
        val third = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", id).putExtra("location", loc))
        wait("Índice"); Thread.sleep(1000); compose.waitForIdle()
        println("TV requested: " + readerText(third).text.take(40))
    }

    @Test fun pdf() {
        runBlocking { repo.initialize() }
        val id = "guia-breve-de-estudio"
        val s = ActivityScenario.launch<ReaderActivity>(Intent(Screens.app, ReaderActivity::class.java).putExtra("bookId", id))
        wait("Índice"); Thread.sleep(800); compose.waitForIdle()
        s.png(compose, "scratch-pdf-open")
        compose.onNodeWithText("Texto").performClick(); Thread.sleep(1500); compose.waitForIdle()
        dump("text")
        s.onActivity { a -> val m = androidx.lifecycle.ViewModelProvider(a)[org.dalrelia.biblioteca.ui.reader.ReaderViewModel::class.java]; println("PDFTEXT: " + m.text.value.take(80) + " loading=" + m.textLoading.value + " err=" + m.error.value) }
        compose.onNodeWithText("Índice").performClick(); compose.waitForIdle()
        dump("pdfindex")
    }
}
