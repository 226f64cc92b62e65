/*
 * Adapts the about screen into a navigation destination that takes its config from shared site
 * state.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.SiteContent

internal class AboutRoute(private val siteState: State<SiteContent>) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading the state's value here ties recomposition to site content changes.
        AboutScreen(config = siteState.value.config)
    }
}
