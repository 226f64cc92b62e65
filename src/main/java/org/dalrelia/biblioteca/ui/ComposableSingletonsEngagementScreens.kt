/*
 * Provides Spanish labels for notification and notice-settings actions as shared RowScope content
 * lambdas, so they fit row-based slots such as button content. Each one renders only a single
 * Text.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val allowNotificationsContent: @Composable RowScope.() -> Unit = {
    Text(text = "Permitir notificaciones")
}
internal val androidPermissionsContent: @Composable RowScope.() -> Unit = {
    Text(text = "Permisos y sonidos en Android")
}
internal val disableAllNoticesContent: @Composable RowScope.() -> Unit = {
    Text(text = "Desactivar todos los avisos")
}
internal val checkNoticesContent: @Composable RowScope.() -> Unit = {
    Text(text = "Consultar avisos")
}
