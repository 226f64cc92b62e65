package org.dalrelia.biblioteca.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Bookmarks
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality compares route, title and icon.
 */
data class Destination(val route: String, val title: String, val icon: ImageVector)

// The bottom bar's tabs, in order; NavigationTabs hides the ones the site config switches off.
internal val tabs = listOf(
    Destination("home", "Inicio", Icons.Outlined.Home),
    Destination("library", "Biblioteca", Icons.AutoMirrored.Outlined.MenuBook),
    Destination("devotionals", "Devocionales", Icons.Outlined.WbSunny),
    Destination("my", "Mis lecturas", Icons.Outlined.Bookmarks),
    Destination("profile", "Cuenta", Icons.Outlined.Person),
)
