package org.dalrelia.biblioteca

import android.text.Selection
import android.text.Spannable
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.dalrelia.biblioteca.ui.reader.ReaderActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Temporary probe (removed after use).
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScratchDialogProbe {
    @get:Rule val compose = createEmptyComposeRule()
    private fun waitText(t: String, ms: Long = 30_000) = compose.waitUntil(ms) { compose.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun run(select: Boolean) {
        val main = Screens.main("detail/luz-en-el-camino"); waitText("Leer")
        compose.onAllNodesWithText("Leer")[0].performClick(); main.close()
        val reader = ActivityScenario.launch<ReaderActivity>(shadowOf(Screens.app).nextStartedActivity)
        lateinit var view: TextView
        compose.waitUntil(30_000) { runCatching { reader.onActivity { view = (it.supportFragmentManager.findFragmentByTag("reader")!!.requireView() as ScrollView).getChildAt(0) as TextView }; view.text.contains("Hay") }.getOrDefault(false) }
        println("PROBE shown")
        reader.onActivity {
            if (select) Selection.setSelection(view.text as Spannable, 0, 16)
            val cb = view.customSelectionActionModeCallback
            val mode = view.startActionMode(cb)
            println("PROBE mode $mode")
            cb.onActionItemClicked(mode, mode.menu.findItem(101))
        }
        println("PROBE clicked")
        waitText("Añadir nota")
        println("PROBE dialog")
    }
    @Test @Config(qualifiers = "w320dp-h800dp") fun narrowTall() = run(true)
    @Test @Config(qualifiers = "w360dp-h470dp") fun wideShort() = run(true)
    @Test @Config(qualifiers = "w360dp-h800dp") fun wideTallNoSelect() { runCatching { run(false) }.onFailure { println("PROBE fail " + it.message?.take(80)) } }
}
