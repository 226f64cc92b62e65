/*
 * Builds the app's header column: a top app bar whose title, navigation icon and actions come from
 * separate composables, followed by status rows driven by the passed State objects. Each row reads
 * its state's value here, so it appears or disappears on recomposition whenever that state
 * changes.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import org.dalrelia.biblioteca.BuildConfig
import org.dalrelia.biblioteca.domain.SiteContent

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryAppContent(
    model: LibraryViewModel,
    site: State<SiteContent>,
    route: String,
    nav: NavHostController,
    loading: State<Boolean>,
    serverStatus: State<String>,
    online: State<Boolean>,
) {
    Column {
        TopAppBar(
            title = { LibraryAppTitle(site) },
            navigationIcon = { LibraryAppNavigationIcon(route, nav) },
            actions = { LibraryAppActions(nav, model, site, loading) },
        )
        // Local-server builds always show the server status behind a fixed label, even while a
        // refresh is running.
        if (BuildConfig.LOCAL_SERVER) {
            Text(
                "WAMP local · ${serverStatus.value}",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.secondary,
            )
        }

        // In other builds the status line shows only when the repository has remote access enabled
        // and no refresh is running, so it never sits beside the progress row below.
        if (model.repository.remoteEnabled && !BuildConfig.LOCAL_SERVER && !loading.value) {
            Text(
                serverStatus.value,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 3.dp),
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // The offline banner depends only on connectivity and can appear together with the loading
        // indicator.
        if (!online.value) {
            Surface(color = MaterialTheme.colorScheme.secondaryContainer) {
                Text(
                    SiteDefaults.UI_TEXT.offlineBanner,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // While loading, an indeterminate full-width progress bar appears with a note that
        // browsing can continue.
        if (loading.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            Text(
                "Actualizando contenido… puedes seguir explorando",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall,
            )
        }

    }
}
