/*
 * Defines one shared, receiver-less icon lambda for document search, whose contentDescription
 * gives screen readers the action's label.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val searchDocumentsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Search, contentDescription = "Buscar documentos")
}
