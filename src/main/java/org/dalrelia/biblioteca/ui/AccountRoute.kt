/*
 * Shows the account screen from shared Compose state and wires its actions to LibraryViewModel or
 * to named routes via libraryAppGo. Each time the signed-in status changes, it first asks the
 * repository to refresh the account.
 */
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
        // Keyed on the authenticated flag, so this runs on first composition and again on every
        // flip; a flip to false restarts the effect but skips the refresh.
        LaunchedEffect(authenticated) {
            if (session.value.authenticated) {
                try {
                    model.repository.refreshAccount()
                } catch (e: CancellationException) {
                    // Cancellation must pass through: a key change or leaving composition cancels
                    // this coroutine, and the generic catch below would otherwise swallow that.
                    throw e
                } catch (e: Exception) {
                    // Refresh failures are ignored; the current session stays shown.
                }
            }
        }
        // Whether login is offered depends on repository.remoteEnabled, not on the session.
        AccountScreen(
            session = session.value,
            config = site.value.config,
            loginVisible = model.repository.remoteEnabled,
            loading = loading.value,
            onLogin = model::login,
            onRegister = model::register,
            onLogout = model::logout,
            onDelete = model::deleteAccount,
            onSettings = { libraryAppGo(nav, "settings") },
            onAbout = { libraryAppGo(nav, "about") },
            onSync = model::synchronize,
            onNotifications = { libraryAppGo(nav, "notifications") },
            onHelp = { libraryAppGo(nav, "help") },
            onPlans = { libraryAppGo(nav, "plans") },
            onStorage = { libraryAppGo(nav, "storage") },
            onRecovery = { libraryAppGo(nav, "recovery") },
        )
    }

}
