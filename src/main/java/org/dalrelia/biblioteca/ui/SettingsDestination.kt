/*
 * Renders the settings page as a lazy column with 24 dp padding on every side. It holds a single
 * item: a page title and a SettingsPanel that sends changes to the view model's update.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.ReaderSettings

internal class SettingsDestination(
    private val settingsState: State<ReaderSettings>,
    private val model: LibraryViewModel,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val values = PaddingValues(24.dp)
        // The content lambda is kept across recompositions while settingsState and model stay the
        // same. Settings are read inside the item, so the current value is taken each time that
        // item composes.
        val content = remember(settingsState, model) {
            { lazyScope: LazyListScope ->
                lazyScope.item {
                    PageTitle("A tu manera", "Ajustes")
                    val settings = settingsState.value
                    val onUpdate = remember(model) { model::update }
                    SettingsPanel(settings, onUpdate)
                }
            }
        }
        LazyColumn(
            contentPadding = values,
            content = content,
        )
    }
}
