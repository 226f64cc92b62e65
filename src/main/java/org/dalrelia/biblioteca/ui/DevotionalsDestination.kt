/*
 * Renders the devotionals list from the current site content, sending taps to the devotional route
 * and refresh to the view model.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.SiteContent

internal class DevotionalsDestination(
    private val nav: androidx.navigation.NavHostController,
    private val model: LibraryViewModel,
    private val site: State<SiteContent>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val content = site.value
        // Remembered per nav controller, so recompositions reuse the lambda. An id of "7"
        // navigates to "devotional/7".
        val onOpen = remember(nav) { { id: String -> libraryAppGo(nav, "devotional/$id") } }
        val onRefresh = remember(model) { model::refresh }
        DevotionalsScreen(
            site = content,
            onOpen = onOpen,
            onRefresh = onRefresh,
        )
    }
}
