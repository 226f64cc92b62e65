/*
 * Renders the personal screen from the current snapshot. It passes three remembered callbacks:
 * open any route, open a book's detail by id, and read a book.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.LibrarySnapshot

internal class LibraryAppPersonalContent(
    private val nav: NavHostController,
    private val context: Context,
    private val snapshotState: State<LibrarySnapshot>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val currentState = snapshotState.value
        // Keying on nav alone gives PersonalScreen the same lambda instances across
        // recompositions, as long as the controller is unchanged.
        val open: (String) -> Unit = remember(nav) { { route: String -> libraryAppGo(nav, route) } }
        // Builds the detail route from the id, so id 42 becomes "detail/42".
        val detail: (String) -> Unit = remember(nav) { { id: String -> libraryAppGo(nav, "detail/$id") } }
        val read: (Book) -> Unit = remember(context) { { book: Book -> libraryAppRead(context, book) } }
        PersonalScreen(currentState, open, detail, read)
    }
}
