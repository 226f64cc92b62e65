package org.dalrelia.biblioteca.data

import androidx.room.withTransaction
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.SessionStore
import org.dalrelia.biblioteca.data.remote.DeleteAccountRequest
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.Session

class OfflineLibraryRepository(
    private val db: LibraryDatabase,
    private val vault: SessionStore,
    private val api: LibraryApi? = null,
) : LibraryRepository {

    private val dao = db.dao()
    private val mutex = Mutex()
    private val active = MutableStateFlow<Session>(vault.read())

    override suspend fun logout() = mutex.withLock {
        // Avisa al backend antes de olvidar el token; si no hay red nos desconectamos localmente.
        try {
            api?.logout()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
        // The stored session is cleared before the in-memory session is reset.
        withContext(Dispatchers.IO) { vault.clear() }
        active.value = Session()
    }

    override suspend fun deleteAccount(password: String) = mutex.withLock {
        val backend = checkNotNull(api) { "No hay una cuenta conectada" }
        // The server deletion runs first, so if it throws, local files, rows and the stored
        // session are all left in place.
        backend.deleteAccount(DeleteAccountRequest(password))
        val userId = active.value.userId
        // Takes a single snapshot of the downloads; first() stops collecting after one emission.
        dao.downloads(userId).first().forEach { entity ->
            if (entity.path.isNotBlank()) withContext(Dispatchers.IO) { File(entity.path).delete() }
        }
        db.withTransaction { dao.clearUser(userId) }
        withContext(Dispatchers.IO) { vault.clear() }
        active.value = Session()
    }

}
