package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

internal class NoticeSummaryRoute(private val model: LibraryViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke() {
        // Both the snapshot and the timestamp come from the repository. onAll always opens
        // "notifications".
        NoticeSummary(
            snapshot = model.repository,
            generatedAt = model.repository.lastUpdated,
            onAll = remember(nav) { { navigateTo(nav, "notifications") } }
        )
    }
}
