/*
 * Adds one navigation bar item for each entry in tabs that the site config enables, while routes
 * other than the four checked ones always appear. An item is selected when the current route
 * matches its own, and a click navigates to that route.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import org.dalrelia.biblioteca.domain.SiteContent

@Composable
fun RowScope.NavigationTabs(
    site: State<SiteContent>,
    route: String,
    nav: NavHostController,
) {
    tabs.filter { dest ->
        when (dest.route) {
            "library" -> site.value.config.navLibrary
            "devotionals" -> site.value.config.navDevotionals
            "profile" -> site.value.config.navProfile
            "my" -> site.value.config.navMy
            else -> true
        }
    }.forEach { dest ->
        NavigationBarItem(
            // A single devotional page keeps the devotionals tab highlighted
            selected = route == dest.route || (dest.route == "devotionals" && route.startsWith("devotional/")),
            onClick = {
                nav.navigate(dest.route) {
                    // Clearing back to home without saving state, with restoreState false and
                    // launchSingleTop true, means repeated taps neither stack copies nor bring
                    // back a tab's earlier state.
                    popUpTo("home") { saveState = false }
                    restoreState = false
                    launchSingleTop = true
                }
            },
            icon = { NavigationTabIcon(dest) },
            label = { NavigationTabLabel(dest) },
        )
    }
}
