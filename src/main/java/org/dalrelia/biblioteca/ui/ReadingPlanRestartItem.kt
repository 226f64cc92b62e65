/*
 * Returns the content of a lazy-list item holding one text button; a tap only sets the shared
 * restart flag to true, and observers of that flag act on it.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun readingPlanRestartItem(
    restart: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    TextButton(onClick = { restart.value = true }) { Text("Reiniciar plan") }
}
