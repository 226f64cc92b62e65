package org.dalrelia.biblioteca.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.SiteContent
import org.dalrelia.biblioteca.ui.reader.ReaderActivity

object SiteDefaults {
    object UI_TEXT {
        const val offlineBanner = "Sin conexión · se muestra el contenido guardado en este dispositivo"
    }
}

/**
 * The app's frame: header column, screens and bottom tabs. A non-blank destination (from a
 * notification) is opened once per stamp.
 */
@Composable
fun LibraryApp(model: LibraryViewModel, destination: String, stamp: Long) {
    val nav = rememberNavController()
    val context = LocalContext.current
    val snapshot = model.library.collectAsStateWithLifecycle()
    val site = model.content.collectAsStateWithLifecycle()
    val session = model.session.collectAsStateWithLifecycle()
    val settings = model.settings.collectAsStateWithLifecycle()
    val loading = model.loading.collectAsStateWithLifecycle()
    val serverStatus = model.serverStatus.collectAsStateWithLifecycle()
    val online = model.online.collectAsStateWithLifecycle()
    val message by model.message.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route ?: "home"
    // The message is cleared once shown, so the same text is not shown again.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); model.message.value = null } }
    Scaffold(
        topBar = { LibraryAppContent(model, site, route, nav, loading, serverStatus, online) },
        bottomBar = { NavigationBar { NavigationTabs(site, route, nav) } },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        NavHost(nav, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") {
                Column {
                    Box(Modifier.padding(horizontal = 24.dp)) { NoticeSummaryRoute(model, nav)() }
                    LibraryHomeRoute(nav, context, snapshot, session, site, loading)(this@composable, it)
                }
            }
            composable("library") { CatalogDestination(nav, model, site, snapshot)(this, it) }
            composable("categories") { LibraryAppCatalogContent(snapshot, nav)(this, it) }
            composable("category/{name}") {
                val name = it.arguments?.getString("name").orEmpty()
                BookListScreen(name, snapshot.value, false, { book -> libraryAppGo(nav, "detail/${book.id}") }) { book -> book.category == name }
            }
            composable("collection/{slug}") {
                val slug = it.arguments?.getString("slug").orEmpty()
                BookListScreen(slug, snapshot.value, false, { book -> libraryAppGo(nav, "detail/${book.id}") }) { book -> book.collection == slug }
            }
            composable("search") {
                BookListScreen("Buscar", snapshot.value, true, { book -> libraryAppGo(nav, "detail/${book.id}") }) { true }
            }
            composable("detail/{id}") { LibraryAppDetailContent(context, session, site, model, nav, snapshot)(this, it) }
            composable("my") { LibraryAppPersonalContent(nav, context, snapshot)(this, it) }
            composable("downloads", content = LibraryDownloadsRoute(model, context, snapshot))
            composable("annotations", content = LibraryAnnotationsRoute(model, snapshot, context))
            composable("bookmarks") { AnnotationsRoute(model, snapshot, context).invoke(this, it) }
            composable("devotionals") { DevotionalsDestination(nav, model, site)(this, it) }
            composable("devotional/{id}") { DevotionalDetailFallbackDestination(nav, site)(this, it) }
            composable("plan-devotional/{id}") { DevotionalDetailDestination(context, nav, site)(this, it) }
            composable("plans") { ReadingPlanRoute(nav, site)(this, it) }
            composable("profile") { AccountRoute(session, model, nav, site, loading).invoke(this, it) }
            composable("settings") { SettingsDestination(settings, model)(this, it) }
            composable("notifications") { NotificationsRoute(model, nav, snapshot, site)(this, it) }
            composable("help") { HelpRoute(nav, site)(this, it) }
            composable("recovery") { RecoveryRoute(model, nav, site)(this, it) }
            composable("storage") { StorageRoute(model, nav)(this, it) }
            composable("about") { AboutRoute(site)(this, it) }
        }
        // Placed after the NavHost, in the same content, so the graph is set when this runs.
        LaunchedEffect(destination, stamp) { if (destination.isNotBlank()) libraryAppGo(nav, destination) }
    }
}

@Composable
fun LibraryAppTitle(site: State<SiteContent>) {
    Column {
        Text(site.value.config.appName, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(site.value.config.tagline, style = MaterialTheme.typography.labelSmall)
    }
}

// Tab screens are reached from the bottom bar; every other screen gets a back arrow.
@Composable
fun LibraryAppNavigationIcon(route: String, nav: NavHostController) {
    if (tabs.none { it.route == route }) {
        IconButton(onClick = { nav.navigateUp() }) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Volver") }
    }
}

@Composable
fun LibraryAppActions(nav: NavHostController, model: LibraryViewModel, site: State<SiteContent>, loading: State<Boolean>) {
    if (site.value.config.showSearch) IconButton(onClick = { libraryAppGo(nav, "search") }, content = searchDocumentsIcon)
    if (site.value.config.showRefresh) {
        IconButton(onClick = remember(model) { RefreshAction(model) }, enabled = !loading.value) {
            Icon(Icons.Outlined.Refresh, contentDescription = "Actualizar")
        }
    }
}

/**
 * Opens the reader on the book, at the given location when there is one.
 */
internal fun libraryAppRead(context: Context, book: Book, location: String? = null) =
    context.startActivity(Intent(context, ReaderActivity::class.java).putExtra("bookId", book.id).putExtra("location", location))
