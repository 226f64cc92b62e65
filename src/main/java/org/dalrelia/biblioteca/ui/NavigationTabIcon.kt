/*
 * Draws a destination's icon with no content description for accessibility services.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun NavigationTabIcon(dest: Destination) {
    Icon(dest.icon, contentDescription = null)
}
