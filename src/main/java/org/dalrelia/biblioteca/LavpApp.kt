package org.dalrelia.biblioteca

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.dalrelia.biblioteca.data.OfflineLibraryRepository
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.Preferences
import org.dalrelia.biblioteca.data.local.SessionVault
import org.dalrelia.biblioteca.data.remote.LibraryApi

class LavpApp : Application() {
    // Outlives screens, e.g. the reader's last progress writes.
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // The app's one repository; without a server URL it runs in demo mode (no api).
    val repository: OfflineLibraryRepository by lazy {
        val vault = SessionVault(this)
        val api = BuildConfig.SERVER_URL.takeIf { it.isNotBlank() }?.let { LibraryApi.create(it, vault::token) }
        OfflineLibraryRepository(this, LibraryDatabase.create(this), Preferences(this), vault, api) { scheduleSync() }
    }

    override fun onCreate() {
        super.onCreate()
        // Library manifests are not merged, so WorkManager's own initializer never runs.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
    }

    // Syncs in the background; a failure leaves the changes pending for the next sync.
    private fun scheduleSync() {
        applicationScope.launch { runCatching { repository.sync() } }
    }
}
