/*
 * Presents the recovery screen with the view model's repository and the site config, and lets it
 * jump to the help destination.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.SiteContent

internal class RecoveryRoute(
    private val model: LibraryViewModel,
    private val nav: NavHostController,
    private val siteState: State<SiteContent>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // onHelp always navigates to "help", and remembering it per controller keeps the same
        // callback across site-state recompositions.
        RecoveryScreen(
            repository = model.repository,
            config = siteState.value.config,
            onHelp = remember(nav) { { libraryAppGo(nav, "help") } }
        )
    }
}
