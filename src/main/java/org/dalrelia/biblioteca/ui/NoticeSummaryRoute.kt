package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

internal class NoticeSummaryRoute(private val model: LibraryViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke() {
        // Both the repository and the timestamp come from the view model; a new update time forces a
        // fetch. onOpen always opens "notifications".
        // Read so that the end of a refresh recomposes this and passes its new update time on.
        model.loading.collectAsStateWithLifecycle().value
        NoticeSummary(
            repository = model.repository,
            refreshToken = model.repository.lastUpdated,
            onOpen = remember(nav) { { libraryAppGo(nav, "notifications") } }
        )
    }
}
