/*
 * Renders a notification settings list and writes each choice straight into the preferences held
 * by one Engagement, rescheduling after every change. Preferences are not observable Compose
 * state, so a local refresh counter is bumped on each preference or permission change, and reading
 * that counter is what recomposes the list. Switches share the toggle helper, while time fields
 * check their text before saving.
 */
package org.dalrelia.biblioteca.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import java.time.LocalTime
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.AppConfig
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
    var refresh by remember { mutableIntStateOf(0) }
    var notice by remember { mutableStateOf("") }
    // Read so that preference changes recompose the screen
    refresh
    // When the permission dialog closes, the screen refreshes and reschedules whether or not
    // permission was granted. The notice text shown under the quiet hours setting reports the
    // outcome.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        refresh++
        engagement.schedule()
        notice = if (granted) "Notificaciones permitidas" else "Puedes seguir usando la app sin notificaciones"
    }

    // Turning news on also stores the current time under newsSince. Turning it off leaves the old
    // stamp in place. For example, enabling news at time T writes news=true and newsSince=T.
    fun toggle(key: String, value: Boolean) {
        engagement.prefs.edit().putBoolean(key, value).apply()
        if (key == "news" && value) engagement.prefs.edit().putLong("newsSince", System.currentTimeMillis()).apply()
        refresh++
        engagement.schedule()
    }

    LazyColumn(modifier = Modifier.testTag("notifications-list"), contentPadding = PaddingValues(22.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { NotificationsHeader(refresh) }
        if (!engagement.canNotify()) item { PermissionPrompt(permission, refresh) }
        item { ReminderTimeSettings(context, refresh) }
        item { DailyReminderToggle(engagement, refresh) }
        item { NewsToggle(engagement, ::toggle) }
        item { ExamToggle(engagement, ::toggle) }
        item { LoanToggle(engagement, ::toggle) }
        item { ReturnToggle(engagement, ::toggle) }
        item { ReservationToggle(engagement, ::toggle) }
        item { EventToggle(engagement, ::toggle) }
        item { QuietHoursSetting(engagement, { refresh++ }, notice) }
        item { TestNotification(scope, repository, engagement, { refresh++ }, { notice = it }) }
        // Notices that fail eligible are skipped. Each kept notice is keyed by its id, and
        // LazyColumn rejects duplicate keys, so ids must be distinct.
        engagement.savedNotices().filter { engagement.eligible(it) }.forEach {
            item(key = it.id) { NoticeCard(onGo, it) }
        }
        item { FooterNote(engagement) }
    }
}

@Composable
private fun ToggleRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun TimeSetting(label: String, key: String, default: String, engagement: Engagement) {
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
