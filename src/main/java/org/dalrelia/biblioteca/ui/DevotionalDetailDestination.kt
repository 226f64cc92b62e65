/*
 * Shows one devotional, found by the route's id in the plan that Engagement stores, with a
 * callback that navigates to notifications.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.SiteContent

internal class DevotionalDetailDestination(
    private val context: Context,
    private val nav: androidx.navigation.NavHostController,
    private val site: State<SiteContent>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val id = entry.arguments?.getString("id")
        // A missing id argument gives null, which matches no devotional that has a non-null id.
        // When nothing matches, invoke returns and draws nothing for this route.
        val devotional = Engagement(context).storedPlan().find { it.id == id }
            ?: return
        val config = site.value.config
        val onNotifications = remember(nav) { { libraryAppGo(nav, "notifications") } }
        DevotionalScreen(devotional, config, onNotifications)
    }
}
