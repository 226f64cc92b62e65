/*
 * Hosts the Compose UI: each launch or new intent turns its "destination" extra into a route
 * paired with a timestamp in a state flow. The flow is collected alongside the view model's
 * settings and content. LibraryViewModel is built from the application's repository, and its
 * public content is refreshed on every resume.
 */
package org.dalrelia.biblioteca.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.dalrelia.biblioteca.LavpApp

class MainActivity : ComponentActivity() {
    /**
     * Pairing the route with a timestamp makes a repeated route, such as "library" twice, still
     * emit, since a StateFlow drops values equal to the current one.
     */
    private val destination = MutableStateFlow("" to 0L)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps later intent reads pointing at the newest one.
        setIntent(intent)
        destination.value = (intent.getStringExtra("destination").orEmpty()) to System.nanoTime()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        destination.value = (intent.getStringExtra("destination").orEmpty()) to System.nanoTime()
        setContent {
            // The factory is needed because LibraryViewModel takes the repository held by LavpApp.
            val model: LibraryViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        LibraryViewModel((application as LavpApp).repository) as T
                },
            )
            val settings by model.settings.collectAsStateWithLifecycle()
            LaunchedEffect(model) {
                // Runs the refresh each time the activity reaches RESUMED and cancels it when it
                // leaves.
                lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    model.refreshPublicContent()
                }
            }
            val content by model.content.collectAsStateWithLifecycle()
            val navigation by destination.collectAsStateWithLifecycle()
            LavpTheme(settings.theme, content.config) {
                LibraryApp(model, navigation.first, navigation.second)
            }
        }
    }
}
