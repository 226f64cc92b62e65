package org.dalrelia.biblioteca.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visible only in this file; equality compares route, title and icon.
 */
private data class Destination(val route: String, val title: String, val icon: ImageVector)
