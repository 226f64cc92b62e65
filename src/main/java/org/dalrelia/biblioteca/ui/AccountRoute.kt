package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.util.concurrent.CancellationException
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

internal class AccountRoute(
    private val session: State<Session>,
    private val model: LibraryViewModel,
    private val nav: NavHostController,
    private val site: State<SiteContent>,
    private val loading: State<Boolean>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        val authenticated = session.value.authenticated
        // Keyed on the login flag, so the account refresh runs on entry and again after each login
        // change; a change cancels a refresh still running.
        LaunchedEffect(authenticated) {
            // Nothing is refreshed while signed out.
            if (session.value.authenticated) {
                try {
                    model.repository.refreshAccount()
                } catch (e: CancellationException) {
                    // Rethrown so cancellation, on a key change or on leaving the screen, still
                    // stops the coroutine instead of being swallowed by the catch below.
                    throw e
                } catch (e: Exception) {
                    // Refresh failures are ignored; the current session stays shown.
                }
            }
        }
        AccountScreen(
            session = session.value,
            config = site.value.config,
            remote = model.repository.remoteEnabled,
            loading = loading.value,
            onLogin = model::login,
            onRegister = model::register,
            onLogout = model::logout,
            onDeleteAccount = model::deleteAccount,
            onSettings = { nav.libraryAppGo("settings") },
            onAbout = { nav.libraryAppGo("about") },
            onSynchronize = model::synchronize,
            onNotifications = { nav.libraryAppGo("notifications") },
            onHelp = { nav.libraryAppGo("help") },
            onPlans = { nav.libraryAppGo("plans") },
            onStorage = { nav.libraryAppGo("storage") },
            onRecovery = { nav.libraryAppGo("recovery") },
        )
    }

}
