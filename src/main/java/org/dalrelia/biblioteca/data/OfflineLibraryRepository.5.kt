package org.dalrelia.biblioteca.data

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.local.SessionStore
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.data.remote.LoginRequest
import org.dalrelia.biblioteca.data.remote.LoginResponse
import org.dalrelia.biblioteca.data.remote.RegisterRequest
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.domain.Session

class OfflineLibraryRepository(
    private val db: LibraryDatabase,
    private val prefs: Preferences,
    private val vault: SessionStore,
    private val api: LibraryApi?,
    private val scheduleSync: () -> Unit,
) : LibraryRepository {
    private val active = MutableStateFlow(vault.session())
    private val mutex = Mutex()
    override val session: StateFlow<Session> = active
    val remoteEnabled: Boolean get() = api != null


    override suspend fun deleteAnnotation(annotation: Annotation) {
        val userId = active.value.userId
        // Only the active user's annotations may be deleted; the delete query is scoped by userId
        // as well.
        require(annotation.userId == userId)
        db.withTransaction {
            db.annotationDao().deleteForUser(annotation.id, userId)
        }
        if (remoteEnabled && active.value.authenticated) scheduleSync()
    }

    override suspend fun updateSettings(settings: ReaderSettings) = prefs.save(settings)

    override suspend fun login(email: String, password: String) {
        val service = checkNotNull(api) { "El modo demostración no necesita una cuenta" }
        // The email is trimmed, but the password is sent exactly as typed.
        acceptSession(service.login(LoginRequest(email.trim(), password)), email.trim())
    }

    override suspend fun register(name: String, email: String, password: String, acceptPrivacy: Boolean) {
        val service = checkNotNull(api) { "Conecta la app al servidor institucional para crear una cuenta" }
        // The limit counts UTF-8 bytes, not characters: "contraseña" has 10 characters but 11
        // bytes, and 36 two-byte letters already reach 72.
        val passwordBytes = password.toByteArray(Charsets.UTF_8).size
        require(name.isNotBlank() && email.isNotBlank() && passwordBytes in 10..72 && acceptPrivacy) {
            "Completa tus datos, usa al menos 10 caracteres y acepta el aviso de privacidad"
        }
        acceptSession(service.register(RegisterRequest(name.trim(), email.trim(), password, acceptPrivacy)), email.trim())
    }

    private suspend fun acceptSession(response: LoginResponse, email: String) {
        // A blank token or userId is rejected before anything is written to the vault.
        require(response.token.isNotBlank() && response.userId.isNotBlank()) { "Respuesta de autenticación inválida" }
        withContext(Dispatchers.IO) {
            vault.save(response.token, response.userId, response.name)
            vault.saveEmail(email)
        }
        // The session is re-read from the vault after saving, so observers see what was stored.
        active.value = vault.session()
        refresh()
        scheduleSync()
    }

    override suspend fun refreshAccount() {
        // The mutex keeps overlapping refreshes from interleaving their vault writes. Without an
        // api or a stored token this returns without doing anything.
        mutex.withLock {
            val service = api ?: return@withLock
            val credential = vault.token() ?: return@withLock
            val account = service.account()
            // An account whose userId differs from the active session, or that is not
            // authenticated, is ignored and nothing is stored.
            if (account.userId == active.value.userId && account.authenticated) {
                withContext(Dispatchers.IO) {
                    vault.save(credential, account.userId, account.name)
                    vault.saveEmail(account.email)
                }
                active.value = vault.session()
            }
        }
    }
}
