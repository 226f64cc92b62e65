/*
 * Shows the reader's bottom-sheet panels and the dialog for saving a highlight or note.
 * ReaderPanels picks one panel body from a string key and reads every value it shows from
 * ReaderViewModel flows; navigation goes out through onGo. In the "text" panel, a TextView's
 * selection menu wraps the selected text and up to 80 characters of context on each side in a copy
 * of the current Locator, then hands it to onSelection. The caller can open AnnotationDialog,
 * which reports a kind, a color and a note through onSave. bindText paints saved annotations of
 * the current page back onto that TextView as background spans.
 */
package org.dalrelia.biblioteca.ui.reader

import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.json.JSONObject
import org.dalrelia.biblioteca.data.OpenPublication
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.ui.EmptyState
import org.dalrelia.biblioteca.ui.SettingsPanel
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator

/**
 * Any key other than the five named ones gets the settings title; the body has branches only for
 * "search", "page", "annotations", "settings", "text" and "index".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderPanels(
    panel: String?,
    model: ReaderViewModel,
    onClose: () -> Unit,
    onGo: (Locator) -> Unit,
    onSelection: (Locator, Boolean) -> Unit,
    isPdf: Boolean
) {
    // While no panel is open, nothing is collected and no sheet is shown.
    if (panel == null) return
    val open by model.opened.collectAsStateWithLifecycle()
    val current by model.current.collectAsStateWithLifecycle()
    val settings by model.settings.collectAsStateWithLifecycle()
    val notes by model.annotations.collectAsStateWithLifecycle()
    // Keyed by panel, so switching panels starts with an empty field; the search and page panels
    // both use this one value.
    var query by remember(panel) { mutableStateOf("") }
    val results by model.results.collectAsStateWithLifecycle()
    val searching by model.searching.collectAsStateWithLifecycle()
    val text by model.text.collectAsStateWithLifecycle()
    val textLoading by model.textLoading.collectAsStateWithLifecycle()

    // The sheet opens fully expanded, and dismissing it calls onClose.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().fillMaxHeight(.9f).padding(horizontal = 24.dp)) {
            // The "text" title falls back to page 1 without a current locator, the same default
            // bindText uses to pick annotations, so the title names the page being highlighted.
            Text(when (panel) {
                "index" -> "Índice"
                "annotations" -> "Tus anotaciones"
                "page" -> if (isPdf) "Ir a página" else "Ir a posición"
                "search" -> "Buscar en el documento"
                "text" -> "Texto de la página ${current?.locations?.position ?: 1}"
                else -> "Opciones de lectura"
            }, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(16.dp))
            when (panel) {
                "search" -> {
                    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text("Palabras o frase") }, singleLine = true)
                    // A search runs only when this button is pressed, and the button stays
                    // disabled for a blank query.
                    Button({ model.search(query) }, Modifier.padding(vertical = 8.dp), enabled = query.isNotBlank()) { Text("Buscar") }
                    if (searching) LinearProgressIndicator(Modifier.fillMaxWidth())
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 30.dp)) {
                        // The empty message is hidden while a search is running, so it appears
                        // only once a finished search found nothing.
                        if (results.isEmpty() && !searching) item { NoResultsText() }
                        items(results.size, contentType = LocatorContentType(LocatorNullKey, results)) { LocatorCardItem(results, onGo)(this, it) }
                        // Once the list reaches 200 entries, a trailing note is added after the
                        // results.
                        if (results.size >= 200) item { FirstResultsText() }
                    }
                }
                "page" -> {
                    // Non-digits are dropped as they are typed, so "12a3" becomes "123";
                    // toIntOrNull then fails only on an empty field or a number too large for Int.
                    OutlinedTextField(query, { query = it.filter(Char::isDigit) }, label = { PageFieldLabel(open) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                    // With 250 positions, "250" is valid but "0" and "251" are not; with no
                    // positions the range is 1..0, which is empty, so the button stays disabled.
                    val page = query.toIntOrNull(); val valid = page != null && page in 1..(open?.positions?.size ?: 0)
                    // Pages are 1-based, so "1" goes to positions[0]; getOrNull returns null
                    // instead of throwing when the index is out of range.
                    Button({ query.toIntOrNull()?.let { open?.positions?.getOrNull(it - 1)?.let(onGo) } }, Modifier.padding(vertical = 16.dp), enabled = valid) { Text("Ir") }
                }
                "annotations" -> LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(bottom = 30.dp)) {
                    if (notes.isEmpty()) item { EmptyState("Todavía no hay resaltados", "Selecciona texto para resaltarlo con un color o añadir una nota.") }
                    // Items are keyed by annotation id, so each row keeps its identity when notes
                    // are added or removed.
                    items(notes.size, AnnotationItemKey({ (it as Annotation).id }, notes), AnnotationContentType(AnnotationNullKey, notes)) { AnnotationCardItem(notes, onGo, model)(this, it) }
                }
                "settings" -> Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 32.dp)) {
                    SettingsPanel(settings, model::updateSettings, isPdf)
                }
                "text" -> {
                    Text("Mantén pulsado el texto para resaltar o añadir una nota. Las marcas se guardan en esta vista de texto.", style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(12.dp))
                    // The theme color can only be read during composition, so it is captured here
                    // and passed into the view's update block.
                    val textColor = MaterialTheme.colorScheme.onSurface.toArgb()
                    // A scanned PDF yields blank text, which shows the OCR hint instead of an
                    // empty TextView.
                    if (textLoading) {
                        CircularProgressIndicator()
                    } else if (text.isBlank()) {
                        EmptyState("Sin texto seleccionable", "Los PDF escaneados necesitan reconocimiento de texto (OCR).")
                    } else {
                        Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 32.dp)) {
                            // The factory sets only fixed properties when the view is created;
                            // text and spans are applied in update, which runs again when the
                            // text, notes, current locator or color change.
                            AndroidView(factory = { context -> TextView(context).apply {
                                // The float form of textSize is in sp, and setLineSpacing adds 8
                                // pixels of extra space with a multiplier of 1.
                                textSize = 18f; setTextIsSelectable(true); setLineSpacing(8f, 1f)
                                customSelectionActionModeCallback = selectionCallback(this, { current }, onSelection)
                            } }, update = { view -> bindText(view, textColor, text, notes, current) }, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                "index" -> LazyColumn(contentPadding = PaddingValues(bottom = 30.dp)) {
                    // Nested chapters become a depth-first list paired with their nesting level,
                    // starting at 0.
                    val toc = open?.publication?.tableOfContents?.flatten().orEmpty()
                    // When the table of contents is empty, the panel lists the raw positions
                    // instead. The list can only be non-empty when open is non-null.
                    if (toc.isNotEmpty()) items(toc.size, contentType = LinkContentType(LinkNullKey, toc)) { LinkPanelItem(toc, open!!.publication, onGo)(this, it) }
                    else (open?.positions ?: emptyList()).let { positions -> items(positions.size, contentType = LocatorContentType(LocatorNullKey, positions)) { LocatorPanelItem(positions, onGo, isPdf)(this, it) } }
                }
            }
        }
    }
}

/**
 * onSave receives "note" or "highlight", the chosen ARGB color and the trimmed note. In highlight
 * mode the note field is hidden, so the note stays empty.
 */
@Composable
fun AnnotationDialog(locator: Locator, withNote: Boolean, onDismiss: () -> Unit, onSave: (String, Int, String) -> Unit) {
    var note by remember { mutableStateOf("") }
    // The hex literals exceed Int.MAX_VALUE, so they are Longs narrowed with toInt to signed ARGB
    // Ints. The default equals the first swatch, so that swatch starts selected.
    var color by remember { mutableIntStateOf(0xFFFFE082.toInt()) }
    val colors = listOf(0xFFFFE082, 0xFFA5D6A7, 0xFF90CAF9, 0xFFF8BBD0).map { it.toInt() }
    androidx.compose.material3.AlertDialog(onDismissRequest = onDismiss, title = { Text(if (withNote) "Añadir nota" else "Resaltar texto") },
        text = { Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The preview is cut to 350 characters to keep long selections from filling the
            // dialog.
            Text(locator.text?.highlight.orEmpty().take(350))
            // Only the selected swatch gets a 3dp border; tapping a swatch selects it.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { colors.forEach { item -> Box(Modifier.size(34.dp).clip(CircleShape).background(Color(item)).border(if (color == item) 3.dp else 0.dp, MaterialTheme.colorScheme.primary, CircleShape).clickable { color = item }) } }
            if (withNote) OutlinedTextField(note, { note = it }, label = { Text("Tu nota") }, placeholder = { Text("Idea, duda o resumen breve") })
        } },
        confirmButton = { TextButton({ onSave(if (withNote) "note" else "highlight", color, note.trim()) }, enabled = !withNote || note.isNotBlank()) { Text("Guardar") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancelar") } })
}

// The current locator is read when an action is picked, not when the view is created.
private fun selectionCallback(textView: TextView, current: () -> Locator?, onSelection: (Locator, Boolean) -> Unit) =
    object : ActionMode.Callback {
        // Item id 1 is highlight and id 2 is note; onActionItemClicked tells them apart by id.
        // Returning true starts the action mode with these items.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
            menu.add(0, 1, 0, "Resaltar")
            menu.add(0, 2, 1, "Añadir nota")
            return true
        }
        // Returning false reports that the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean = false
        override fun onDestroyActionMode(mode: ActionMode?) = Unit
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val start = textView.selectionStart; val end = textView.selectionEnd
            val selection = textView.text.substring(start, end)
            // The context is clamped at the text edges: with start = 30, before covers characters
            // 0 to 30.
            val before = textView.text.substring((start - 80).coerceAtLeast(0), start)
            val after = textView.text.substring(end, (end + 80).coerceAtMost(textView.text.length))
            // copy keeps the current page's href and locations and replaces only the text. With no
            // current locator, the menu is left open and nothing is sent.
            val locator = current()?.copy(text = Locator.Text(before = before, highlight = selection, after = after)) ?: return true
            // Item id 2, "Añadir nota", asks for a note; any other item is a plain highlight.
            onSelection(locator, item.itemId == 2)
            // Finishing the mode closes the selection menu once the locator has been sent.
            mode.finish()
            return true
        }
    }

// Highlights the annotations of the current page; the stored "before" text gives the offset, else the first match is used.
private fun bindText(view: TextView, color: Int, text: String, annotations: List<Annotation>, current: Locator?) {
    view.setTextColor(color)
    val spanned = SpannableString(text)
    // Page 1 is used without a current locator, the same default as the panel title.
    val pageNumber = current?.locations?.position ?: 1
    // Only annotations on this page are painted; bookmarks and annotations with no selected text
    // are skipped.
    annotations.filter { it.page == pageNumber && it.kind != "bookmark" && it.selectedText.isNotBlank() }.forEach { note ->
        val storedLocator = runCatching { Locator.fromJSON(JSONObject(note.location)) }.getOrNull()
        // Example: for the text "a cat and a cat", before "and a " and selection "cat",
        // indexOf("and a cat") is 6, plus 6 gives 12, so the second "cat" is marked. If the stored
        // location fails to parse, beforeText is null and the first match is used.
        val beforeText = storedLocator?.text?.before
        // The selection is looked for right after the stored "before" text (up to 80 characters
        // of context). Otherwise the first occurrence is used, and if there is none the note gets
        // no span.
        val start = beforeText?.let { before -> text.indexOf(before + note.selectedText).takeIf { it >= 0 }?.plus(before.length) }
            ?: text.indexOf(note.selectedText).takeIf { it >= 0 }
        // The span covers exactly the selected text, and EXCLUSIVE_EXCLUSIVE keeps it from growing
        // over text inserted at its edges.
        if (start != null) spanned.setSpan(BackgroundColorSpan(note.color), start, start + note.selectedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // The text is replaced only when the string or the annotations' hashCode, kept in the tag, has
    // changed. Setting a TextView's text clears its selection, so other updates leave the user's
    // current selection alone.
    if (view.text.toString() != text || view.tag != annotations.hashCode()) { view.text = spanned; view.tag = annotations.hashCode() }
}

// The page field's label names the valid range, from 1 to the number of positions.
@Composable
private fun PageFieldLabel(open: OpenPublication?) = Text("Número (1 a ${open?.positions?.size ?: 0})")

// Table of contents as a flat list of (link, nesting level).
private fun List<Link>.flatten(level: Int = 0): List<Pair<Link, Int>> = flatMap { listOf(it to level) + it.children.flatten(level + 1) }
