package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class StorageRoute(private val model: LibraryViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back always targets "downloads", not the previous entry. The callback is rebuilt only
        // when nav changes.
        StorageScreen(repository = model.repository, onBack = remember(nav) { { navigateTo(nav, "downloads") } })
    }
}
