/*
 * Wires the notifications screen into navigation from the view model's repository, the current
 * library snapshot and the site config held in shared state. Any route the screen emits goes to
 * libraryAppGo with the host controller.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.SiteContent

internal class NotificationsRoute(
    private val model: LibraryViewModel,
    private val nav: NavHostController,
    private val snapshotState: State<LibrarySnapshot>,
    private val siteState: State<SiteContent>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The navigation lambda is remembered per controller, so recomposing on snapshot or site
        // changes reuses the same callback.
        NotificationsScreen(
            repository = model.repository,
            state = snapshotState.value,
            onGo = remember(nav) { { route: String -> libraryAppGo(nav, route) } },
            config = siteState.value.config
        )
    }
}
