package org.dalrelia.biblioteca.data

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.dalrelia.biblioteca.data.local.LibraryDao
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.local.SessionStore
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

// This file shows part 1 of 7 of the OfflineLibraryRepository class: its constructor, its state,
// and the code for connectivity, notices, account recovery, storage usage, cache clearing and
// catalog initialization.
class OfflineLibraryRepository(
    private val context: Context,
    private val db: LibraryDatabase,
    private val prefs: Preferences,
    private val vault: SessionStore,
    private val api: LibraryApi?,
    private val scheduleSync: () -> Unit,
) : LibraryRepository {
    private val dao: LibraryDao = db.dao()
    private val gson = Gson()
    private val mutex = Mutex()
    private val downloadMutex = Mutex()
    private val refreshMutex = Mutex()
    private val readingCache = ReadingCache(File(context.cacheDir, "reading-v2"))
    private val timestamps: SharedPreferences = context.getSharedPreferences("catalog_status", Context.MODE_PRIVATE)
    private var contentEtag: String? = null
    private val active = MutableStateFlow(vault.session())
    override val session: StateFlow<Session> = active
    override val settings: Flow<ReaderSettings> = prefs.settings
    override val content: Flow<SiteContent> = prefs.content
    override val remoteEnabled: Boolean = api != null

    /**
     * Several callbacks can report the same state; distinctUntilChanged keeps collectors from
     * seeing repeats.
     */
    override val online: Flow<Boolean> = callbackFlow {
        val manager = context.getSystemService(ConnectivityManager::class.java)

        // Connected only when the active network has been validated.
        fun connected(manager: ConnectivityManager): Boolean {
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(connected(manager))
            }

            override fun onLost(network: Network) {
                // Recomputes from the active network instead of sending false, since losing one
                // network may leave another validated default.
                trySend(connected(manager))
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                trySend(connected(manager))
            }
        }
        manager.registerDefaultNetworkCallback(callback)
        // Sends the current state right after registering, so collectors get a first value even if
        // no callback fires, for example when there is no network at all.
        trySend(connected(manager))
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    /**
     * flatMapLatest cancels the previous session's library flow when the session changes, so one
     * user's data is never emitted after another user's session becomes active.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val library: Flow<LibrarySnapshot> = active.flatMapLatest { current -> libraryFor(current) }

    /**
     * Returns 0 when no update time has been stored.
     */
    override val lastUpdated: Long
        get() = timestamps.getLong("updated", 0L)

    override suspend fun notices(device: String): List<InstitutionalNotice> =
        api?.notices(device).orEmpty()

    /**
     * Returns the fallback text when there is no server or the response has no "message".
     */
    override suspend fun recover(email: String): String =
        api?.recover(mapOf("email" to email))?.get("message")
            ?: "No hay un servidor conectado"

    override suspend fun storageUsage(): Pair<Long, Long> = withContext(Dispatchers.IO) {
        // first() reads one snapshot of the current user's downloads. Entries with a blank path
        // count as 0 bytes.
        val downloads = dao.downloads(session.value.userId).first().sumOf { item ->
            if (item.path.isBlank()) {
                0L
            } else {
                File(item.path).length()
            }
        }
        // listFiles() returns null when a directory is missing, which counts as 0. Only direct
        // children are summed.
        val cache = listOf("reading-v2", "reading-positions").sumOf { name ->
            File(context.cacheDir, name).listFiles()?.sumOf { it.length() } ?: 0L
        }
        downloads to cache
    }

    override suspend fun clearReadingCache(): Unit = withContext(Dispatchers.IO) {
        readingCache.clear()
        File(context.cacheDir, "reading-positions").listFiles()?.forEach { it.delete() }
    }

    override suspend fun initialize(): Unit = withContext(Dispatchers.IO) {
        dao.recoverDownloads()
        // Drop reading cache files older than an hour.
        File(context.cacheDir, "reading").listFiles()
            ?.filter { file -> file.lastModified() < System.currentTimeMillis() - 3_600_000 }
            ?.forEach { file -> file.delete() }
        // With a server, the catalog comes from sync instead of bundled data, and sync is
        // scheduled only for an authenticated session.
        if (remoteEnabled) {
            if (session.value.authenticated) scheduleSync()
            return@withContext
        }
        // Without a server, seed the catalog and site content from bundled data.
        val type = object : TypeToken<List<BookPackage>>() {}.type
        val packages = context.assets.open("catalog.json").bufferedReader().use<_, List<BookPackage>> {
            gson.fromJson(it, type)
        }
        // A transaction keeps a partly seeded catalog from ever being visible.
        db.withTransaction { persist(packages, null) }
        prefs.saveContent(DemoContent.create())
    }

}
