/*
 * Renders a notification settings list and writes each choice straight into the preferences held
 * by one Engagement, rescheduling after every change. Preferences are not observable Compose
 * state, so a local refresh counter is bumped on each preference or permission change, and reading
 * that counter is what recomposes the list. Switches share the toggle helper, while time fields
 * check their text before saving.
 */
package org.dalrelia.biblioteca.ui

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import java.time.LocalTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.LibrarySnapshot

@Composable
fun NotificationsScreen(
    repository: LibraryRepository,
    state: LibrarySnapshot,
    onGo: (String) -> Unit,
    config: AppConfig = AppConfig()
) {
    val context = LocalContext.current
    // Created once and kept across recompositions, so every child composable reads and writes the
    // same prefs object.
    val engagement = remember { Engagement(context) }
    val scope = rememberCoroutineScope()
    val refresh = remember { mutableIntStateOf(0) }
    var notice by remember { mutableStateOf("") }
    // When the permission dialog closes, the screen refreshes and reschedules whether or not
    // permission was granted. The notice text shown under the quiet hours setting reports the
    // outcome.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        refresh.intValue++
        engagement.schedule()
        notice = if (granted) "Notificaciones permitidas" else "Puedes seguir usando la app sin notificaciones"
    }

    LazyColumn(modifier = Modifier.testTag("notifications-list"), contentPadding = PaddingValues(22.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Read so that preference changes rebuild the list (the prompt, switches and notices)
        refresh.intValue
        item { Text("Notificaciones", style = MaterialTheme.typography.headlineMedium) }
        if (!engagement.canNotify()) item {
            Text("Android no permite todavía que la app muestre avisos.")
            if (Build.VERSION.SDK_INT >= 33) Button(onClick = { permission.launch(Manifest.permission.POST_NOTIFICATIONS) }, content = allowNotificationsContent)
        }
        item { ToggleRow("Devocional diario", engagement.enabled("daily")) { toggleNotification(engagement, refresh, "daily", it) } }
        item { ReadingToggleItem(engagement, refresh) }
        item { NewsToggleItem(engagement, refresh) }
        item { DownloadsToggleItem(engagement, refresh) }
        item { InstitutionalToggleItem(engagement, refresh) }
        item {
            QuietHoursItem(engagement, refresh)
            if (notice.isNotBlank()) Text(notice)
        }
        // Fetches the institution's notices now and stores them as the worker does.
        if (repository.remoteEnabled) item {
            OutlinedButton(onClick = {
                scope.launch {
                    notice = try {
                        val notices = repository.notices(engagement.device())
                        engagement.prefs.edit().putString("notices", Gson().toJson(notices)).putLong("noticesChecked", System.currentTimeMillis()).apply()
                        refresh.intValue++
                        if (notices.isEmpty()) "No hay avisos vigentes" else "Avisos actualizados"
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        "No se pudieron consultar los avisos"
                    }
                }
            }, content = checkNoticesContent)
        }
        // Notices that fail eligible are skipped. Each kept notice is keyed by its id, and
        // LazyColumn rejects duplicate keys, so ids must be distinct.
        engagement.savedNotices().filter { engagement.eligible(it) }.forEach {
            item(key = it.id) { NoticeCard(onGo, it) }
        }
        item {
            OutlinedButton(onClick = {
                context.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
            }, content = androidPermissionsContent)
            TextButton(onClick = {
                listOf("daily", "reading", "news", "downloads", "institutional").forEach { toggleNotification(engagement, refresh, it, false) }
            }, content = disableAllNoticesContent)
        }
    }
}

// Turning news on also stores the current time under newsSince. Turning it off leaves the old
// stamp in place. For example, enabling news at time T writes news=true and newsSince=T.
fun toggleNotification(engagement: Engagement, revision: MutableIntState, key: String, value: Boolean) {
    engagement.prefs.edit().putBoolean(key, value).apply()
    if (key == "news" && value) engagement.prefs.edit().putLong("newsSince", System.currentTimeMillis()).apply()
    revision.intValue++
    engagement.schedule()
}

@Composable
private fun NoticeCard(onGo: (String) -> Unit, notice: InstitutionalNotice) {
    OutlinedCard(onClick = { onGo(notice.destination) }, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(notice.title, style = MaterialTheme.typography.titleMedium)
            Text(notice.body, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
internal fun ToggleRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
internal fun TimeSetting(label: String, key: String, default: String, engagement: Engagement) {
    // Read from preferences only on first composition, so a later change to the same key elsewhere
    // is not reflected here.
    var value by remember { mutableStateOf(engagement.text(key, default)) }
    // Each keystroke updates the field, but only text that LocalTime.parse accepts is saved and
    // rescheduled. For example, "8:30" stays unsaved and marked as an error, while "08:30" is
    // stored.
    val valid = runCatching { LocalTime.parse(value) }.isSuccess
    OutlinedTextField(value = value, onValueChange = { value = it
        if (runCatching { LocalTime.parse(it) }.isSuccess) {
            engagement.prefs.edit().putString(key, it).apply()
            engagement.schedule()
        }
    }, modifier = Modifier.fillMaxWidth(), label = { Text("$label · HH:mm") }, supportingText = { if (!valid) Text("Usa el formato 08:30") }, isError = !valid, singleLine = true)
}
