/*
 * Supplies the composable content for the annotations destination. It passes the current library
 * snapshot to AnnotationsScreen and sends deletes to the view model.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.LibrarySnapshot

internal fun LibraryAnnotationsRoute(
    model: LibraryViewModel,
    snapshotState: State<LibrarySnapshot>,
    context: Context,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AnnotationsScreen(
        snapshotState.value,
        false,
        model::delete,
        { annotation ->
            // Open the annotated book at the annotation's location, if it is still in the library.
            val book =
                snapshotState.value.books.firstOrNull { it.id == annotation.bookId }
            // If the annotation's book id matches no book in the latest snapshot, the tap is
            // ignored and nothing opens.
            if (book != null) {
                libraryAppRead(context, book, annotation.location)
            }
        },
    )
}
