/*
 * Shows three outlined help buttons in a lazy list item; each click sends a fixed key, such as
 * "recovery", to the onGo callback.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class HelpButtonsItem(private val onGo: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered keyed on onGo, so the click lambda survives recomposition and is rebuilt only
        // when the callback changes.
        val onRecovery = remember(onGo) { { onGo("recovery") } }
        OutlinedButton(onClick = onRecovery) { Text("Recuperar contenido") }
        val onStorage = remember(onGo) { { onGo("storage") } }
        OutlinedButton(onClick = onStorage) { Text("Liberar espacio sin perder mis libros") }
        val onNotifications = remember(onGo) { { onGo("notifications") } }
        OutlinedButton(onClick = onNotifications) { Text("Activar devocionales") }
    }
}
