package org.dalrelia.biblioteca.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import org.dalrelia.biblioteca.domain.LibrarySnapshot

/**
 * Reading state.value here recomposes the screen whenever the library snapshot changes.
 */
internal class AnnotationsRoute(
    private val model: LibraryViewModel,
    private val state: State<LibrarySnapshot>,
    private val context: Context,
) {
    /**
     * Always the bookmarks list, and neither scope nor the back stack entry is used.
     */
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        AnnotationsScreen(
            snapshot = state.value,
            bookmarks = true,
            onDelete = model::delete,
            onOpen = { annotation ->
                // Opens the annotated book at the annotation's location, if the book is still in the library.
                val book = state.value.books.firstOrNull { it.id == annotation.bookId }
                if (book != null) libraryAppRead(context, book, annotation.location)
            },
        )
    }

}
