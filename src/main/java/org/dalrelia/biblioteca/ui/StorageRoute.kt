package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class StorageRoute(private val model: LibraryViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // "Administrar descargas" always opens "downloads". The callback is rebuilt only
        // when nav changes.
        StorageScreen(repository = model.repository, onDownloads = remember(nav) { { libraryAppGo(nav, "downloads") } })
    }
}
