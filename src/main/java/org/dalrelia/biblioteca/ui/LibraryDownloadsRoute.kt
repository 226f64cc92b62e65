/*
 * Supplies the composable content for the downloads destination. The current snapshot goes to
 * DownloadsScreen, downloading and removal go to the view model, and opening a book calls
 * libraryAppRead without a location.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.LibrarySnapshot

internal fun LibraryDownloadsRoute(
    model: LibraryViewModel,
    context: Context,
    snapshotState: State<LibrarySnapshot>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DownloadsScreen(
        snapshotState.value,
        model::download,
        model::removeDownload,
        { book -> libraryAppRead(context, book) },
    )
}
