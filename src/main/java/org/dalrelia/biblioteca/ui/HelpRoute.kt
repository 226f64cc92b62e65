package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.SiteContent

internal class HelpRoute(private val nav: NavHostController, private val siteState: State<SiteContent>) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The callback is remembered per controller, and any route string the screen emits is
        // handed to libraryAppGo unchanged.
        HelpScreen(config = siteState.value.config, onGo = remember(nav) {
            { route: String -> libraryAppGo(nav, route) }
        })
    }
}
