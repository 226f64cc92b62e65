/*
 * Hosts the reading plan screen as a navigation destination, giving it the whole site content
 * rather than only its config.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.SiteContent

internal class ReadingPlanRoute(
    private val nav: NavHostController,
    private val siteState: State<SiteContent>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Route strings from the screen pass unchanged to libraryAppGo, and the lambda is rebuilt
        // only when nav changes.
        ReadingPlanScreen(
            site = siteState.value,
            onGo = remember(nav) {
                { route: String -> libraryAppGo(nav, route) }
            }
        )
    }
}
