/*
 * Shows one devotional from the site content, chosen by the route's id, unlike the detail
 * destination that reads Engagement's stored plan. When no entry matches, it shows EmptyState
 * asking the user to refresh the library.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.SiteContent

internal class DevotionalDetailFallbackDestination(
    private val nav: androidx.navigation.NavHostController,
    private val site: State<SiteContent>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val id = entry.arguments?.getString("id")
        val devotional = site.value.devotionals.find { it.id == id }
        if (devotional != null) {
            val config = site.value.config
            // Called only in the found branch, so this remember is skipped whenever the else
            // branch composes.
            val onNotifications = remember(nav) { { libraryAppGo(nav, "notifications") } }
            DevotionalScreen(devotional, config, onNotifications)
        } else {
            EmptyState(
                title = "Devocional no disponible",
                body = "Actualiza la biblioteca para consultar las reflexiones publicadas.",
            )
        }
    }
}
