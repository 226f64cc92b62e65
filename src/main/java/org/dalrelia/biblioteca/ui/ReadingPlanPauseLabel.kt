/*
 * Labels a row-scoped pause control from shared pausedState: "Retomar mi plan" while paused,
 * otherwise "Pausar mi plan", recomposing whenever that state changes.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ReadingPlanPauseLabel(private val pausedState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (pausedState.value) "Retomar mi plan" else "Pausar mi plan")
    }
}
