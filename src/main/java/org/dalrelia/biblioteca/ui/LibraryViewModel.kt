/*
 * Exposes the repository's library, settings, content, session and connectivity flows as state
 * flows, which stay shared for five seconds after the last subscriber leaves. It adds its own
 * loading, server-status and message flows. Every user action goes through run, which launches in
 * viewModelScope and turns any failure into a message string. At creation, init prepares the
 * repository and contacts the server only if the cached library is more than six hours old or
 * empty. Callers set loading to true before run(true), and run clears it when the action ends.
 */
package org.dalrelia.biblioteca.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent
import org.dalrelia.biblioteca.domain.displayTimestamp
import retrofit2.HttpException

class LibraryViewModel(val repository: LibraryRepository) : ViewModel() {
    /**
     * The default objects are what collectors see until the repository flow first emits.
     */
    val library = repository.library.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibrarySnapshot())
    val settings = repository.settings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ReaderSettings())
    val content = repository.content.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SiteContent())
    val session = repository.session.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Session())
    val online = repository.online.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)
    val loading = MutableStateFlow(true)
    val serverStatus = MutableStateFlow(if (repository.remoteEnabled) "Conectando con el servidor…" else "Modo demostración")
    val message = MutableStateFlow<String?>(null)
    /**
     * Starts from the repository's stored timestamp, so the six-hour checks also count time from
     * before the app restarted. It changes only after a successful server call.
     */
    private var lastRefresh = repository.lastUpdated

    private fun showUpdated() {
        serverStatus.value = "Actualizado · ${displayTimestamp(repository.lastUpdated, true)}"
    }

    /**
     * force selects a full sync instead of a refresh. On failure the status falls back to the
     * local-copy line and the exception is rethrown, so run's caller reports the error.
     */
    private suspend fun refreshServer(force: Boolean = false) {
        try {
            if (force) repository.sync() else repository.refresh()
            lastRefresh = System.currentTimeMillis()
            showUpdated()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            serverStatus.value = "Servidor no disponible · copia local"
            throw e
        }
    }

    /**
     * An action that set loading ([loads]) clears it when it ends; a short action leaves it alone.
     */
    fun run(loads: Boolean = false, action: suspend () -> Unit): Job = viewModelScope.launch {
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // For HTTP errors, the body is read as JSON and its error field is used. If the body
            // is missing or is not JSON, parsing throws and the second default is used.
            message.value = if (e is HttpException) {
                runCatching { JSONObject(e.response()?.errorBody()?.string() ?: "").optString("error", "No se pudo conectar") }
                    .getOrDefault("No se pudo conectar con el servidor")
            } else {
                e.message ?: "Ocurrió un error. Vuelve a intentarlo."
            }
        } finally {
            // Runs on success, failure and cancellation, so loading cannot stay stuck on true.
            if (loads) loading.value = false
        }
    }

    init {
        run(true) {
            repository.initialize()
            if (!repository.remoteEnabled) return@run
            // A cached library younger than six hours is shown without contacting the server
            val recentCache = System.currentTimeMillis() - lastRefresh < 6 * 60 * 60 * 1000L
            if (recentCache && repository.library.first().books.isNotEmpty()) showUpdated() else refreshServer()
        }
    }

    fun refresh() {
        // Ignores the call while another loading action runs, so refreshes never overlap.
        if (loading.value) return
        loading.value = true
        run(true) { if (repository.remoteEnabled) refreshServer(false) else repository.refresh() }
    }

    fun synchronize() {
        if (loading.value) return
        loading.value = true
        run(true) { refreshServer(true) }
    }

    suspend fun refreshPublicContent() {
        // Returns silently in demo mode, while loading, or within six hours of the last refresh.
        // It never sets loading.
        if (!repository.remoteEnabled || loading.value || System.currentTimeMillis() - lastRefresh < 6 * 60 * 60 * 1000L) return
        try {
            refreshServer(false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The status line already reports the failure
        }
    }

    fun download(id: String) {
        run {
            repository.download(id)
            message.value = "Documento disponible sin conexión"
        }
    }

    fun favorite(id: String) {
        run { repository.favorite(id) }
    }
    fun removeDownload(id: String) {
        run { repository.removeDownload(id) }
    }
    fun delete(annotation: Annotation) {
        run { repository.deleteAnnotation(annotation) }
    }
    fun update(next: ReaderSettings) {
        run { repository.updateSettings(next) }
    }
    fun login(email: String, password: String) {
        // Sets loading with no guard, so progress shows at once. run(true) clears it.
        loading.value = true
        run(true) {
            repository.login(email, password)
            message.value = "Sesión iniciada"
        }
    }
    fun register(name: String, email: String, password: String, privacy: Boolean) {
        loading.value = true
        run(true) {
            repository.register(name, email, password, privacy)
            message.value = "Tu cuenta está lista"
        }
    }
    fun deleteAccount(password: String) {
        // Short actions leave loading alone and only report through message.
        run {
            repository.deleteAccount(password)
            message.value = "Cuenta y datos personales eliminados"
        }
    }
    fun logout() {
        run { repository.logout() }
    }
}
