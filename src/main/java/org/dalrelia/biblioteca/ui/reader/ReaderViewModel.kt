/*
 * Opens one book for reading and tracks the reader's place in it. load() fetches the book record,
 * downloads its file while reporting progress, and opens it with ReadingService. It then chooses a
 * start locator from the requested location or the saved progress. Position changes pass through a
 * conflated channel that a separate loop in persistenceScope writes to the repository.
 * Annotations, page text extraction and search each run as coroutines that report failures through
 * error. onCleared closes the channel, which ends that loop.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.dalrelia.biblioteca.data.OpenPublication
import org.dalrelia.biblioteca.data.ReadingService
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.domain.ReadingRules
import org.dalrelia.biblioteca.domain.SiteContent
import org.readium.r2.shared.publication.Locator

class ReaderViewModel(
    private val id: String,
    private val requestedLocation: String?,
    val repository: LibraryRepository,
    private val service: ReadingService,
    private val persistenceScope: CoroutineScope,
) : ViewModel() {
    val book = MutableStateFlow<Book?>(null)
    val opened = MutableStateFlow<OpenPublication?>(null)
    val initial = MutableStateFlow<Locator?>(null)
    val current = MutableStateFlow<Locator?>(null)
    val error = MutableStateFlow<String?>(null)
    val notice = MutableStateFlow<String?>(null)
    /**
     * Holds the running load so that a second call to load() while one is active does nothing;
     * after it finishes, a retry can start a new one.
     */
    private var loadJob: Job? = null
    private var searchJob: Job? = null
    private var textJob: Job? = null
    val loading = MutableStateFlow(true)
    val loadingStage = MutableStateFlow("Buscando la lectura guardada…")
    val text = MutableStateFlow("")
    val textLoading = MutableStateFlow(false)
    val searching = MutableStateFlow(false)
    val results = MutableStateFlow<List<Locator>>(emptyList())
    /**
     * Eager sharing starts collecting at once, so the defaults are replaced as soon as the
     * repository emits.
     */
    val settings: StateFlow<ReaderSettings> = repository.settings.stateIn(viewModelScope, SharingStarted.Eagerly, ReaderSettings())
    val content: StateFlow<SiteContent> = repository.content.stateIn(viewModelScope, SharingStarted.Eagerly, SiteContent())
    /**
     * Only annotations whose bookId equals this reader's id are kept, recomputed on every library
     * change.
     */
    val annotations: StateFlow<List<Annotation>> = repository.library.map { state -> state.annotations.filter { note -> note.bookId == id } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Conflated: only the most recent reading position is waiting to be written.
    private val progressWrites = Channel<Progress>(Channel.CONFLATED)
    /**
     * Runs in persistenceScope, not viewModelScope. A failed write only sets error, and the loop
     * goes on to the next position. The loop ends once the channel is closed and drained.
     */
    private val progressWriter = persistenceScope.launch {
        for (progress in progressWrites) {
            try {
                repository.saveProgress(progress)
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                // Rethrown so that stopping the writer is not reported as a failed save.
                throw cancellation
            } catch (exception: Exception) {
                error.value = "No se pudo guardar el progreso: ${exception.message}"
            }
        }
    }

    init { load() }

    fun load() {
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            loading.value = true; error.value = null; loadingStage.value = "Buscando la lectura guardada…"
            try {
                book.value = repository.book(id)
                // The callback turns download progress into the stage text; an unknown total (zero
                // or less) shows kilobytes instead of a percentage.
                val file = repository.file(id) { received, total ->
                    loadingStage.value = if (total > 0) {
                        // For example, 512000 of 1024000 received gives 50; coerceIn keeps the
                        // value within 0 to 100 if received exceeds total.
                        val percent = (received * 100 / total).coerceIn(0, 100)
                        "Recibiendo publicación · $percent %"
                    } else "Recibiendo publicación · ${received / 1024} KB"
                }
                loadingStage.value = "Preparando ${book.value?.format ?: "tu lectura"}…"
                // A location passed in by the caller takes priority over the saved reading
                // progress.
                val location = requestedLocation ?: repository.progress(id)?.location
                val publication = service.open(file)
                initial.value = location?.takeIf { it.isNotBlank() }?.let { runCatching { Locator.fromJSON(JSONObject(it)) }.getOrNull() }
                current.value = initial.value ?: publication.positions.firstOrNull()
                // Set last, so anyone watching opened finds initial and current already filled in.
                opened.value = publication
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                // Network failures get a fixed connection message; other failures show their own
                // message or a generic one.
                error.value = if (exception is IOException)
                    "No pudimos conectar con la biblioteca. Revisa tu conexión y vuelve a intentarlo. Las lecturas ya abiertas y guardadas siguen disponibles mientras permanezcan en este dispositivo."
                else exception.message ?: "No se pudo abrir"
            } finally { loading.value = false }
        }
    }

    fun moved(locator: Locator) {
        current.value = locator
        val positions = opened.value?.positions.orEmpty()
        // A locator without a position counts as page 1.
        val position = locator.locations.position ?: 1
        // For PDF, the percentage comes from the page number and the number of positions. For
        // other formats it is totalProgression times 100, so 0.25 becomes 25.0, and a missing
        // value counts as 0.
        val percent = if (book.value?.format == "PDF") ReadingRules.percent(position, positions.size) else (locator.locations.totalProgression ?: 0.0) * 100
        // trySend on a conflated channel does not suspend; it replaces any position not yet
        // written.
        progressWrites.trySend(Progress(id, locator.toJSON().toString(), position, percent))
    }
    fun bookmark() { current.value?.let { save("bookmark", it, label = "Página ${it.locations.position ?: 1}") } }
    fun save(kind: String, locator: Locator, selected: String = locator.text.highlight.orEmpty(), color: Int = 0xFFFFE082.toInt(), note: String = "", label: String) {
        viewModelScope.launch {
            try {
                // The page comes from the locator, then the current position, then 1. The id is a
                // fresh random UUID.
                repository.saveAnnotation(Annotation(UUID.randomUUID().toString(), "", bookId = id, kind = kind, location = locator.toJSON().toString(), page = locator.locations.position ?: current.value?.locations?.position ?: 1, label = label, selectedText = selected, note = note, color = color))
                notice.value = if (kind == "bookmark") "Marcador guardado" else "Anotación guardada"
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                throw cancellation
            } catch (exception: Exception) { error.value = exception.message }
        }
    }
    fun delete(annotation: Annotation) {
        viewModelScope.launch {
            try { repository.deleteAnnotation(annotation) } catch (cancellation: kotlinx.coroutines.CancellationException) { throw cancellation } catch (exception: Exception) { error.value = exception.message }
        }
    }
    fun updateSettings(settings: ReaderSettings) { viewModelScope.launch { repository.updateSettings(settings) } }
    fun clearNotice() { notice.value = null }
    fun loadText() {
        // Does nothing until a publication has been opened.
        val publication = opened.value ?: return
        val page = current.value?.locations?.position ?: 1
        // Clears the old text at once, so a previous page's text is not shown while the new page
        // loads.
        text.value = ""; textLoading.value = true
        // Cancelling the previous extraction keeps its text from overwriting the newer page's.
        textJob?.cancel()
        textJob = viewModelScope.launch {
            try { text.value = service.pdfText(publication.file, page) }
            catch (cancellation: kotlinx.coroutines.CancellationException) { throw cancellation }
            catch (exception: Exception) { error.value = exception.message }
            finally { if (isActive) textLoading.value = false }
        }
    }
    fun search(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            searching.value = true
            try {
                // Before a publication is open, the result is an empty list.
                results.value = opened.value?.let { service.search(it, query, isPdf = book.value?.format == "PDF") }.orEmpty()
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                error.value = exception.message
            } finally {
                // A cancelled search leaves the flag to the search that replaced it.
                if (isActive) searching.value = false
            }
        }
    }
    /**
     * Closing the channel lets the writer finish the pending position and stop; the opened
     * publication is closed as well.
     */
    override fun onCleared() { progressWrites.close(); opened.value?.publication?.close(); super.onCleared() }
}
