/*
 * Shows the detail page of the book whose id equals the "id" route argument, or an empty state
 * when no book matches. Downloads are gated when registration is enabled and the book disallows
 * guest download. In that case a signed-out user gets a message and is sent to the profile route,
 * and any other user goes to the view model's download. The file also defines libraryAppGo, the
 * navigation helper that all three screens here use.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

internal class LibraryAppDetailContent(
    private val context: Context,
    private val sessionState: State<Session>,
    private val siteState: State<SiteContent>,
    private val model: LibraryViewModel,
    private val nav: NavHostController,
    private val snapshotState: State<LibrarySnapshot>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or id compares as null, matches nothing, and falls through to
        // the empty state.
        val book = snapshotState.value.books.firstOrNull { it.id == entry.arguments?.getString("id") }
        if (book == null) EmptyState("Documento no encontrado", "Vuelve a la biblioteca.") else {
            val currentState = snapshotState.value
            // This flag ignores the session. It only tells BookDetail that the book needs an
            // account, whether or not the user is signed in.
            val requiresLogin = siteState.value.config.let { it.registrationEnabled && !book.guestDownload }
            val read: () -> Unit = remember(context, book) { { libraryAppRead(context, book) } }
            // The keys are the State holders, not their values, so the same lambda reads the
            // current session at click time without being recreated.
            val download: () -> Unit = remember(sessionState, siteState, book, model, nav) {
                {
                    // The gate is re-evaluated at click time instead of capturing requiresLogin.
                    // For example, with registration on, guestDownload false and no sign-in, the
                    // click shows the message and opens the profile. With guestDownload true, it
                    // downloads.
                    if (!sessionState.value.authenticated && siteState.value.config.let { it.registrationEnabled && !book.guestDownload }) {
                        model.message.value = "Crea tu cuenta o inicia sesión para descargar"
                        libraryAppGo(nav, "profile")
                    } else {
                        model.download(book.id)
                    }
                }
            }
            BookDetail(book, currentState, requiresLogin, read, download, remember(model, book) { { model.favorite(book.id) } })
        }
    }
}

/**
 * launchSingleTop keeps a second copy of a destination off the back stack when that route is
 * already on top, for example after repeated taps.
 */
internal fun libraryAppGo(nav: NavHostController, route: String) = nav.navigate(route) { launchSingleTop = true }
