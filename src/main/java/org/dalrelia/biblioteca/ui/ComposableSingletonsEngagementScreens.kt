package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A top-level val built once, whose RowScope receiver limits it to Row-based slots such as button
 * content.
 */
internal val lambda1269162645: @Composable RowScope.() -> Unit = {
    Text(text = "Permitir notificaciones")
}
internal val lambda508390270: @Composable RowScope.() -> Unit = {
    Text(text = "Permisos y sonidos en Android")
}
internal val lambda_26162810: @Composable RowScope.() -> Unit = {
    Text(text = "Desactivar todos los avisos")
}
internal val lambda1938871441: @Composable RowScope.() -> Unit = {
    Text(text = "Consultar avisos")
}
