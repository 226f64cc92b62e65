/*
 * Renders the catalog route by handing CatalogScreen the site's library title, the current
 * snapshot, two callbacks and a body holding the continue and recent sections. Reading both State
 * values inside invoke makes a change to either one recompose the screen.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.SiteContent

internal class CatalogDestination(
    private val nav: androidx.navigation.NavHostController,
    private val model: LibraryViewModel,
    private val site: State<SiteContent>,
    private val snapshotState: State<LibrarySnapshot>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered per nav controller, so recompositions pass the same lambda. An id of "42"
        // yields the route "detail/42".
        val onOpen = remember(nav) { { id: String -> libraryAppGo(nav, "detail/$id") } }
        val onRefresh = remember(model) { model::refresh }
        CatalogScreen(
            title = site.value.config.libraryTitle,
            snapshot = snapshotState.value,
            onOpen = onOpen,
            onRefresh = onRefresh,
            body = {
                CatalogContinueSection(model, nav)
                CatalogRecentSection(model, nav)
            },
        )
    }
}
