/*
 * Supplies the composable content for the home destination. It reads the snapshot, session, site
 * content and loading flag on each composition, and it maps every HomeScreen callback to either
 * libraryAppGo or libraryAppRead.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

/**
 * The collection slug is URI-encoded, so a character such as a slash stays inside one route
 * segment. Detail paths and ids are appended exactly as given.
 */
internal fun LibraryHomeRoute(
    nav: NavHostController,
    context: Context,
    snapshotState: State<LibrarySnapshot>,
    sessionState: State<Session>,
    siteState: State<SiteContent>,
    loadingState: State<Boolean>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeScreen(
        snapshotState.value,
        sessionState.value,
        { libraryAppGo(nav, "search") },
        { libraryAppGo(nav, "library") },
        { libraryAppGo(nav, "categories") },
        { path -> libraryAppGo(nav, "detail/$path") },
        { book -> libraryAppRead(context, book) },
        { slug -> libraryAppGo(nav, "collection/${Uri.encode(slug)}") },
        siteState.value,
        { id -> libraryAppGo(nav, id) },
        loadingState.value,
    )
}
