/*
 * Opens one book through ReaderViewModel and shows it in a Readium navigator fragment, using the
 * PDF navigator when the book's format is "PDF" and the EPUB navigator otherwise. The Compose
 * content collects the model's flows and shows a loading and error column until `opened` is set,
 * then attaches the navigator once into a FragmentContainerView. Locators from the navigator flow
 * back through `model.moved`. On EPUB, entering a new resource snaps to that resource's first
 * position unless a panel jump targeted it exactly. Settings and annotations are reapplied
 * whenever they or the opened publication change, and attachNavigator applies them once more when
 * the navigator appears.
 */
package org.dalrelia.biblioteca.ui.reader

import android.content.pm.ActivityInfo
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.BookmarkAdd
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.dalrelia.biblioteca.LavpApp
import org.dalrelia.biblioteca.R
import org.dalrelia.biblioteca.data.ReadingService
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.ui.LavpTheme
import org.readium.adapter.pdfium.navigator.PdfiumEngineProvider
import org.readium.adapter.pdfium.navigator.PdfiumPreferences
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.SelectableNavigator
import org.readium.r2.navigator.VisualNavigator
import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.navigator.pdf.PdfNavigatorFactory
import org.readium.r2.navigator.pdf.PdfNavigatorFragment
import org.readium.r2.navigator.preferences.Axis
import org.readium.r2.navigator.preferences.Fit
import org.readium.r2.navigator.preferences.Theme
import org.readium.r2.shared.publication.Locator

/**
 * UI state that must trigger recomposition is held in Compose mutable state, while navigator
 * bookkeeping stays in plain fields read only from callbacks.
 */
class ReaderActivity : AppCompatActivity() {

    private lateinit var model: ReaderViewModel
    /**
     * Stays null until attachNavigator commits the fragment, so every later use goes through a
     * safe cast or runs after attachment.
     */
    private var navigator: VisualNavigator? = null
    /**
     * Guards against a second attachment when the opened LaunchedEffect runs again.
     */
    private var attached = false
    /**
     * True when the app bars are shown and the system bars are visible; toggleControls flips both
     * together.
     */
    private var controls by mutableStateOf(true)
        private set
    /**
     * Key of the open panel ("search", "settings", "index", "annotations", "page" or "text"), or
     * null when no panel is shown.
     */
    private var panel by mutableStateOf<String?>(null)
    /**
     * A non-null value shows AnnotationDialog for this locator; it is set from the EPUB selection
     * menu or from the panels.
     */
    private var selection by mutableStateOf<Locator?>(null)
    /**
     * Tells AnnotationDialog whether to open for a note rather than a plain highlight.
     */
    private var noteRequested by mutableStateOf(false)
    // Recurso EPUB al que se navegó con destino exacto: al entrar en él no se
    // lleva el lector al inicio del recurso.
    private var exactEpubResource: String? = null
    /**
     * Resource href, without its fragment, of the last EPUB locator seen. It is null until the
     * first emission, so that first emission never counts as a resource change.
     */
    private var previousEpubResource: String? = null

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        // Without a "bookId" extra the activity closes and returns before any model or UI is
        // created.
        val bookId = intent.getStringExtra("bookId") ?: run { finish(); return }
        // ViewModelProvider reuses an existing ReaderViewModel, so this factory runs only when
        // none exists yet; "location" may be null.
        model = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ReaderViewModel(
                bookId, intent.getStringExtra("location"), (application as LavpApp).repository,
                ReadingService(applicationContext), (application as LavpApp).applicationScope
            ) as T
        })[ReaderViewModel::class.java]
        setContent {
            val settings by model.settings.collectAsStateWithLifecycle()
            val book by model.book.collectAsStateWithLifecycle()
            val content by model.content.collectAsStateWithLifecycle()
            val opened by model.opened.collectAsStateWithLifecycle()
            val currentLocator by model.current.collectAsStateWithLifecycle()
            val loadingStage by model.loadingStage.collectAsStateWithLifecycle()
            val loading by model.loading.collectAsStateWithLifecycle()
            val error by model.error.collectAsStateWithLifecycle()
            val annotations by model.annotations.collectAsStateWithLifecycle()
            val notice by model.notice.collectAsStateWithLifecycle()
            val snackState = remember { SnackbarHostState() }

            // showSnackbar suspends until the snackbar is dismissed, so the notice is cleared only
            // after it has been shown.
            LaunchedEffect(notice) { notice?.let { snackState.showSnackbar(it); model.clearNotice() } }
            // Keying on `opened` makes settings run again once a publication opens;
            // attachNavigator also applies them itself, because the navigator may attach after
            // this effect has run.
            LaunchedEffect(settings, opened) { applySettings(settings) }
            // decorate does nothing until a navigator exists, which is why attachNavigator
            // launches it again after attaching.
            LaunchedEffect(annotations, opened) { decorate() }

            LavpTheme(settings.theme, content.config) {
                Scaffold(
                    topBar = {
                        if (controls) TopAppBar(
                            title = { Text(book?.title ?: "Leyendo", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            navigationIcon = { IconButton({ finish() }) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Volver") } },
                            actions = {
                                IconButton({ panel = "search" }) { Icon(Icons.Rounded.Search, "Buscar") }
                                IconButton({ panel = "settings" }) { Icon(Icons.Rounded.Settings, "Ajustes") }
                            }
                        )
                    },
                    // Panels without a top bar action and the bookmark are reached from here.
                    bottomBar = {
                        if (controls && opened != null) BottomAppBar {
                            // Each button only sets `panel`; ReaderPanels draws whichever key is
                            // selected.
                            listOf("index" to "Índice", "annotations" to "Notas", "page" to "Ir a").forEach { (key, label) -> TextButton({ panel = key }) { Text(label) } }
                            // The text panel exists only for PDFs, and the text is requested from
                            // the model before the panel opens.
                            if (book?.format == "PDF") TextButton({ model.loadText(); panel = "text" }) { Text("Texto") }
                            IconButton(model::bookmark) { Icon(Icons.Rounded.BookmarkAdd, "Añadir marcador") }
                        }
                    },
                    snackbarHost = { SnackbarHost(snackState) }
                ) { padding: PaddingValues ->
                    Box(Modifier.fillMaxSize().padding(padding)) {
                        // The loading and error column sits over the still-empty fragment
                        // container while nothing is opened.
                        if (opened == null) {
                            Column(
                                Modifier.fillMaxSize().padding(32.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                if (loading) LinearProgressIndicator(Modifier.width(220.dp))
                                Spacer(Modifier.height(12.dp))
                                Text(
                                    loadingStage,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center
                                )
                                error?.let { msg ->
                                    Spacer(Modifier.height(12.dp))
                                    Text(msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                                    // Closing the message writes null straight into the model's
                                    // error flow.
                                    TextButton({ model.error.value = null }) { Text("Cerrar") }
                                }
                            }
                        }
                        // The container is composed even before opening, so its view id
                        // R.id.reader_container exists when attachNavigator replaces into it.
                        AndroidView(
                            factory = { ctx ->
                                FragmentContainerView(ctx).apply {
                                    id = R.id.reader_container
                                }
                            },
                            modifier = Modifier.fillMaxSize()
                        )
                        opened?.let { open ->
                            LaunchedEffect(open) {
                                // commitNow cannot run once state is saved, so attachment is
                                // skipped in that case; `attached` prevents replacing a fragment
                                // that is already there.
                                if (!attached && !supportFragmentManager.isStateSaved) attachNavigator()
                            }
                        }
                        // Panels are drawn above the reader inside the same Box. onGo marks the
                        // target resource as exact before navigating, so the locator collector
                        // keeps the exact position instead of snapping to the resource start.
                        panel?.let { current ->
                            ReaderPanels(
                                panel = current,
                                model = model,
                                onClose = { panel = null },
                                onGo = { exactEpubResource = it.href.removeFragment().toString(); navigator?.go(it, animated = true) },
                                onSelection = { locator, withNote -> selection = locator; noteRequested = withNote },
                                isPdf = book?.format == "PDF"
                            )
                        }
                        // A selection from the EPUB menu or the PDF text panel opens the highlight or note dialog.
                        selection?.let { locator ->
                            AnnotationDialog(locator, noteRequested, { selection = null }) { kind, color, note ->
                                model.save(kind, locator, color = color, note = note, label = "Página ${locator.locations.position ?: 1}")
                                // Clearing the selection closes the dialog after saving.
                                selection = null
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the navigator fragment for the book's format and commits it synchronously. It then
     * wires taps and locator tracking, and applies decorations and settings. It returns without
     * changes when nothing is opened or state is already saved.
     */
    private fun attachNavigator() {
        val opened = model.opened.value ?: return
        if (supportFragmentManager.isStateSaved) return
        // The flag is set before the transaction, so a recomposition during the commit cannot
        // start a second attachment.
        attached = true
        val book = model.book.value
        val fragment: Fragment = if (book?.format == "PDF") {
            // PDFs render through the Pdfium engine and start at the model's initial locator.
            PdfNavigatorFactory(opened.publication, PdfiumEngineProvider()).createFragmentFactory(
                initialLocator = model.initial.value,
                initialPreferences = pdfPreferences(model.settings.value)
            ).instantiate(classLoader, PdfNavigatorFragment::class.java.name)
        } else {
            // The EPUB navigator gets the custom selection menu through its configuration.
            EpubNavigatorFactory(opened.publication).createFragmentFactory(
                initialLocator = model.initial.value,
                initialPreferences = epubPreferences(model.settings.value),
                configuration = EpubNavigatorFragment.Configuration {
                    selectionActionModeCallback = selectionCallback
                }
            ).instantiate(classLoader, EpubNavigatorFragment::class.java.name)
        }
        // commitNow completes synchronously, so the fragment is attached before the cast and
        // listener registration below.
        supportFragmentManager.beginTransaction()
            .replace(R.id.reader_container, fragment, "reader")
            .commitNow()
        // Both fragment types implement VisualNavigator.
        navigator = fragment as VisualNavigator
        navigator!!.addInputListener(object : InputListener {
            override fun onTap(event: TapEvent): Boolean {
                // Any tap toggles the controls and is consumed by returning true.
                toggleControls()
                return true
            }
        })
        lifecycleScope.launch {
            // Collection runs only while STARTED and restarts on return to the foreground.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The PDF fragment yields a null resource, so resourceChanged stays false and
                // every PDF locator goes straight to moved. For EPUB, if the previous resource is
                // "ch1.xhtml" and the new locator is "ch2.xhtml#n3", the resource "ch2.xhtml"
                // differs; the locator is kept only when exactEpubResource equals "ch2.xhtml".
                navigator!!.currentLocator.collect { locator ->
                    val resource = (navigator as? EpubNavigatorFragment)
                        ?.let { locator.href.removeFragment().toString() }
                    val resourceChanged = resource != null && previousEpubResource != null && previousEpubResource != resource
                    if (resource != null) previousEpubResource = resource

                    val exactTarget = resource?.takeIf { it == exactEpubResource }
                    // The exact marker is consumed on the first matching emission, so it affects
                    // only one entry into that resource.
                    exactTarget?.let { exactEpubResource = null }
                    if (exactTarget != null || !resourceChanged) {
                        model.moved(locator)
                        return@collect
                    }

                    // Al entrar en otro recurso se lleva el lector a su inicio.
                    val firstPosition = epubResourceStart(locator, opened.positions)
                    // This jump emits again from the same resource, which is no longer a change,
                    // so the next emission goes straight to moved.
                    navigator!!.go(firstPosition, animated = false)
                    model.moved(firstPosition)
                }
            }
        }
        // decorate suspends, so it runs in a coroutine to show existing annotations as soon as the
        // navigator exists.
        lifecycleScope.launch { decorate() }
        applySettings(model.settings.value)
    }

    /**
     * Replaces the EPUB text selection menu with two items: id 100 to highlight and id 101 to add
     * a note.
     */
    private val selectionCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The default entries are cleared so only these two show; returning true starts the
            // action mode.
            menu.clear(); menu.add(0, 100, 0, "Resaltar"); menu.add(0, 101, 1, "Nota"); return true
        }
        // Returning false reports that the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Items other than the two custom ids are left unhandled.
            if (item.itemId !in listOf(100, 101)) return false
            // currentSelection is suspend, so the selection is read in a coroutine before the
            // action mode finishes. Without a selection the mode just closes.
            lifecycleScope.launch {
                val locator = (navigator as? SelectableNavigator)?.currentSelection()?.locator
                if (locator != null) {
                    selection = locator
                    noteRequested = item.itemId == 101
                }
                mode.finish()
            }
            return true
        }
        override fun onDestroyActionMode(mode: ActionMode) = Unit
    }

    private fun toggleControls() {
        controls = !controls
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Hidden system bars can be revealed briefly by a swipe without toggling the controls.
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (controls) insetsController.show(WindowInsetsCompat.Type.systemBars()) else insetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Turns every non-bookmark annotation into a highlight in its stored color. Any annotation
     * whose stored location fails JSON or Locator parsing is dropped, not thrown. The result is
     * applied under the group "lavp-annotations". Returns early when the navigator is null or not
     * decorable.
     */
    private suspend fun decorate() {
        val decorable = navigator as? DecorableNavigator ?: return
        val decorations = model.annotations.value.filter { it.kind != "bookmark" }.mapNotNull { annotation ->
            runCatching {
                Locator.fromJSON(JSONObject(annotation.location))?.let {
                    Decoration(annotation.id, it, Decoration.Style.Highlight(annotation.color))
                }
            }.getOrNull()
        }
        decorable.applyDecorations(decorations, "lavp-annotations")
    }

    /**
     * The theme name maps "Oscuro" to dark and "Sepia" to sepia, and any other value to light.
     * Publisher styles are turned off.
     */
    private fun epubPreferences(s: ReaderSettings) = EpubPreferences(
        fontSize = s.fontSize,
        lineHeight = s.lineHeight,
        pageMargins = s.margins,
        publisherStyles = false,
        scroll = s.scroll,
        theme = when (s.theme) {
            "Oscuro" -> Theme.DARK
            "Sepia" -> Theme.SEPIA
            else -> Theme.LIGHT
        }
    )

    /**
     * Scroll mode fits width on a vertical axis; paged mode fits the whole page on a horizontal
     * axis. Page spacing is fixed at 12.
     */
    private fun pdfPreferences(s: ReaderSettings) = PdfiumPreferences(
        fit = if (s.scroll) Fit.WIDTH else Fit.CONTAIN,
        pageSpacing = 12.0,
        scrollAxis = if (s.scroll) Axis.VERTICAL else Axis.HORIZONTAL
    )

    /**
     * Brightness and orientation apply to the window even before a navigator exists. Preferences
     * go to whichever navigator type is present, and the safe casts make the other branch a no-op.
     */
    private fun applySettings(s: ReaderSettings) {
        val attrs = window.attributes
        attrs.screenBrightness = s.brightness
        // The attributes are assigned back so the window picks up the new brightness.
        window.attributes = attrs
        // "Vertical" locks portrait and "Horizontal" locks landscape; any other value leaves
        // orientation unspecified.
        requestedOrientation = when (s.orientation) {
            "Vertical" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "Horizontal" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        (navigator as? EpubNavigatorFragment)?.submitPreferences(epubPreferences(s))
        (navigator as? PdfNavigatorFragment)?.submitPreferences(pdfPreferences(s))
        // The PDF check uses the book's format rather than the navigator type.
        if (model.book.value?.format == "PDF") {
            // Los PDF no admiten tema: se simula con un filtro de color sobre la vista.
            val colorMatrix = ColorMatrix().apply {
                // Any theme other than these two leaves the default identity matrix, so the filter
                // leaves the page colors unchanged.
                when (s.theme) {
                    "Oscuro" -> set(floatArrayOf(-1f,0f,0f,0f,255f, 0f,-1f,0f,0f,255f, 0f,0f,-1f,0f,255f, 0f,0f,0f,1f,0f))
                    "Sepia" -> set(floatArrayOf(.9f,0f,0f,0f,20f, 0f,.85f,0f,0f,15f, 0f,0f,.72f,0f,10f, 0f,0f,0f,1f,0f))
                }
            }
            // The filter is set as the paint of a hardware layer on the publication view; nothing
            // happens while the navigator is null.
            navigator?.publicationView?.setLayerType(
                View.LAYER_TYPE_HARDWARE,
                Paint().apply { colorFilter = ColorMatrixColorFilter(colorMatrix) }
            )
        }
    }
}
