/*
 * Shows a tappable card summarizing eligible institution notices cached in the engagement
 * preferences, and refreshes that cache from the repository. The launched effect writes fetched
 * notices and a check timestamp into those preferences. The registered listener then bumps a
 * revision counter that composition reads, so the card redraws from the new cache. It shows the
 * eligible count and the title of the notice with the latest start time.
 */
package org.dalrelia.biblioteca.ui

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.LibraryRepository

@Composable
fun NoticeSummary(
    repository: LibraryRepository,
    refreshToken: Long,
    onOpen: () -> Unit,
) {
    val context = LocalContext.current
    val engagement = remember { Engagement(context) }
    val revision = remember { mutableIntStateOf(0) }

    DisposableEffect(engagement) {
        val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                revision.intValue += 1
            }
        engagement.prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { engagement.prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // Starts equal to the first token, so the first launch is not forced; only a later, different
    // token counts as a forced refresh.
    val lastRefreshToken = remember { mutableLongStateOf(refreshToken) }
    LaunchedEffect(repository, refreshToken) {
        // Example: if the token goes from 3 to 4, the fetch runs even when the last check was a
        // minute ago; with no saved timestamp, the default 0 makes the throttle pass.
        val forced = lastRefreshToken.longValue != refreshToken
        lastRefreshToken.longValue = refreshToken
        if (!repository.remoteEnabled) return@LaunchedEffect
        // Without a new token, fetch at most once every 15 minutes.
        if (!forced &&
            System.currentTimeMillis() -
                engagement.prefs.getLong("noticesChecked", 0L) <=
            900000L
        ) return@LaunchedEffect
        try {
            val notices = repository.notices(engagement.device())
            engagement.prefs.edit()
                .putString("notices", Gson().toJson(notices))
                .putLong("noticesChecked", System.currentTimeMillis())
                .apply()
        } catch (e: CancellationException) {
            // Rethrown so cancellation still stops the fetch. Any other failure is ignored and
            // leaves the cache and timestamp unchanged, so a later launch retries.
            throw e
        } catch (e: Exception) {
        }
    }

    // Read so that preference changes trigger recomposition.
    revision.intValue
    // Reads only the cache, so saved notices still appear when remote fetching is disabled.
    val notices = engagement.savedNotices().filter { engagement.eligible(it) }
    // With no eligible notice, nothing is drawn.
    if (notices.isEmpty()) return
    val latest = notices.maxByOrNull { it.startsAt } ?: return
    OutlinedCard(
        onClick = onOpen,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("Avisos de la institución · ${notices.size}", style = MaterialTheme.typography.labelLarge)
            Text(latest.title, maxLines = 2, style = MaterialTheme.typography.titleMedium)
            Text(
                "Ver avisos",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
