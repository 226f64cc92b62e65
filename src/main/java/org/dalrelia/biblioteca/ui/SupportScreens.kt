/*
 * Compose screens for help, password recovery, storage usage and a week-long reading plan, plus
 * helpers that format byte counts. The help screen is static cards whose buttons send route names
 * to onGo. Recovery and storage keep their state in MutableState holders and pass those holders to
 * coroutines launched from button clicks, which update the screen when they finish. The reading
 * plan reads its starting values from Engagement. readingPlanStart then writes the new plan,
 * completion set and pause flag to both the screen state and shared preferences.
 */
package org.dalrelia.biblioteca.ui

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.launch
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Devotional
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.SiteContent

@Composable
fun HelpScreen(config: AppConfig, onGo: (String) -> Unit) {
    // Read once during composition and passed to the contact item.
    val context = LocalContext.current
    LazyColumn(contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        item {
            // HelpTitleItem(config) returns a value that is invoked with the LazyItemScope
            // receiver, so it runs inside this item.
            HelpTitleItem(config)(this)
            Text("Respuestas rápidas para el uso de la biblioteca digital.")
        }
        item { HelpTextItem(config)(this) }
        item {
            HelpCard(
                "Inicio y hoy",
                "Muestra un mensaje del día, un devocional y accesos a funciones frecuentes. Usa la flecha de retorno para volver a esa pantalla principal desde cualquier sección."
            )
            HelpCard(
                "Explorar",
                "La barra inferior reúne Inicio, Biblioteca, Devocionales, Mis lecturas y Cuenta. Desliza hacia abajo en cada pantalla para descubrir más funciones."
            )
            HelpCard(
                "Lectura inmersiva",
                "Al abrir un devocional, pdf, o documento, el panel superior y la barra inferior se ocultan automáticamente. Un toque central los recupera. "
            )
        }
        item {
            // The only button that leads to the recovery screen, via the "recovery" route.
            HelpActionCard(
                "Recuperar acceso",
                "Si olvidaste tu contraseña, solicita un enlace seguro desde la pantalla de recuperación. Caduca en 30 minutos y no modifica tus datos.",
                "Ir a recuperación"
            ) { onGo("recovery") }
        }
        item { HelpButtonsItem(onGo)(this) }
        item { HelpContactItem(config, context)(this) }
    }
}

@Composable
private fun HelpCard(title: String, body: String, action: @Composable () -> Unit = {}) {
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(body, style = MaterialTheme.typography.bodyMedium)
            action()
        }
    }
}

@Composable
private fun HelpActionCard(title: String, body: String, action: String, onAction: () -> Unit) =
    HelpCard(title, body) { Button(onClick = onAction) { Text(action) } }

@Composable
fun RecoveryScreen(repository: LibraryRepository, config: AppConfig, onHelp: () -> Unit) {
    // The raw holders are kept, not only the delegates, so requestRecoveryLink can write email,
    // message and sending from a coroutine after the click handler returns.
    val emailState = remember { mutableStateOf("") }
    val messageState = remember { mutableStateOf("") }
    val sendingState = remember { mutableStateOf(false) }
    var email by emailState
    val message by messageState
    var sending by sendingState
    val scope = rememberCoroutineScope()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Text("Recuperar contraseña", style = MaterialTheme.typography.headlineMedium)
        // When recovery is disabled, no field or button is shown, so no request can start.
        if (config.recoveryEnabled) {
            Text("Te enviaremos un enlace que vence en 30 minutos. Revisa también la carpeta de correo no deseado.")
            OutlinedTextField(email, { email = it }, label = { Text("Correo electrónico") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            // sending is set before the launch, so after recomposition the button is disabled and
            // cannot fire again while a request is in flight.
            Button(
                onClick = {
                    sending = true
                    // The repository's reply, or a failure text, is shown below.
                    scope.launch { requestRecoveryLink(repository, emailState, messageState, sendingState) }
                },
                enabled = !sending && Patterns.EMAIL_ADDRESS.matcher(email).matches()
            ) { Text(if (sending) "Solicitando…" else "Enviar enlace") }
        } else {
            Text("Contacta al soporte institucional para recuperar el acceso a tu cuenta.")
        }
        // Shows whatever requestRecoveryLink wrote, whether a reply or a failure text.
        if (message.isNotBlank()) Text(message)
        TextButton(onClick = onHelp) { Text("Ver guía de soporte") }
    }
}

/**
 * Divides by 1,048,576 and keeps one decimal: 5,242,880 bytes gives "5.0 MB". The default locale
 * is used, so a Spanish device may print "5,0 MB".
 */
fun megabytes(bytes: Long): String = String.format(Locale.getDefault(), "%.1f MB", bytes / 1_048_576.0)

@Composable
fun StorageScreen(repository: LibraryRepository, onDownloads: () -> Unit) {
    val scope = rememberCoroutineScope()
    // first is the downloads size and second is the temporary-copy size, matching the two lines
    // below. Both start at 0, so "0.0 MB" shows until the load finishes.
    val usageState = remember { mutableStateOf(0L to 0L) }
    val workingState = remember { mutableStateOf(false) }
    var usage by usageState
    var confirm by remember { mutableStateOf(false) }
    var working by workingState
    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { usage = repository.storageUsage() }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Text("Almacenamiento", style = MaterialTheme.typography.headlineMedium)
        Text("Descargas de tu cuenta: ${megabytes(usage.first)}")
        Text("Copias temporales de lectura: ${megabytes(usage.second)}")
        Text("Las copias temporales agilizan la reapertura de libros y pueden ser eliminadas por Android. Para conservar una lectura sin conexión, utiliza Descargar.")
        Button(onClick = onDownloads) { Text("Administrar descargas") }
        // Disabled while a clear is running, so a second dialog cannot start another clear.
        OutlinedButton(onClick = { confirm = true }, enabled = !working) {
            Text("Borrar copias temporales")
        }
    }
    // The dialog sits outside the Column, so it overlays the whole screen.
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            title = { Text("Borrar copias temporales") },
            text = { Text("Se eliminarán únicamente los archivos rápidos de lectura. Tus descargas permanentes se conservarán.") },
            confirmButton = {
                TextButton(onClick = {
                    confirm = false
                    working = true
                    scope.launch { refreshStorageUsage(repository, usageState, workingState) }
                }) { Text("Borrar") }
            },
            dismissButton = { TextButton(onClick = { confirm = false }) { Text("Cancelar") } }
        )
    }
}

// Word count of body and verse, rounded up at about 180 words per minute.
fun readingMinutes(d: Devotional): Int =
    max(1, (Regex("\\s+").split(d.body).size + Regex("\\s+").split(d.verse).size + 179) / 180)

@Composable
fun ReadingPlanScreen(site: SiteContent, onGo: (String) -> Unit) {
    val context = LocalContext.current
    // remember keeps one Engagement for as long as this screen stays composed.
    val engagement = remember { Engagement(context) }
    // These three values are read from Engagement only on first composition. After that, only the
    // screen state and readingPlanStart change them.
    val plan = remember { mutableStateOf(engagement.storedPlan()) }
    val completed = remember { mutableStateOf(engagement.selected("planDone")) }
    val paused = remember { mutableStateOf(engagement.enabled("planPaused")) }
    val restart = remember { mutableStateOf(false) }
    LazyColumn(contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        item { Text("Plan de lectura", style = MaterialTheme.typography.headlineMedium) }
        // An empty plan shows the start prompt. Otherwise the header, one row per devotional, and
        // the restart item are shown.
        if (plan.value.isEmpty()) {
            item {
                Text("Inicia un itinerario de una semana con los devocionales más recientes de la biblioteca.")
                ReadingPlanStartItem(site, engagement, plan, completed, paused)(this)
            }
        } else {
            item { ReadingPlanHeader(engagement, completed, plan, paused) }
            plan.value.forEachIndexed { index, d ->
                item(key = d.id) { ReadingPlanItem(index, d, onGo, engagement, completed) }
            }
            item(content = readingPlanRestartItem(restart))
        }
    }
    // On confirm, a fresh plan is built with readingPlanStart and then the flag is cleared.
    if (restart.value) {
        AlertDialog(
            onDismissRequest = { restart.value = false },
            title = { Text("Reiniciar plan de lectura") },
            text = { Text("Se borrará el progreso actual y se generará un nuevo plan con los devocionales más recientes.") },
            confirmButton = { TextButton({ readingPlanStart(site, engagement, plan, completed, paused); restart.value = false }) { Text("Reiniciar") } },
            dismissButton = { TextButton({ restart.value = false }) { Text("Cancelar") } }
        )
    }
}

/**
 * Resets both the in-memory state and the stored copy, so the screen and later launches agree.
 */
internal fun readingPlanStart(
    site: SiteContent,
    engagement: Engagement,
    plan: MutableState<List<Devotional>>,
    completed: MutableState<Set<String>>,
    paused: MutableState<Boolean>,
) {
    // Takes the newest seven by date and reverses them to oldest first. With ten devotionals dated
    // 1 to 10, the plan is 4 through 10 in ascending order. With fewer than seven, all of them are
    // used. With none, the plan is empty and the start prompt shows again.
    plan.value = site.devotionals.sortedByDescending { it.date }.take(7).reversed()
    completed.value = emptySet()
    paused.value = false
    // Writes the keys "planDone" and "planPaused", which the screen reads at startup, plus the
    // plan as Gson JSON. apply() saves in the background, while the state values above update at
    // once.
    engagement.prefs.edit().putString("plan", Gson().toJson(plan.value)).putStringSet("planDone", emptySet()).putBoolean("planPaused", false).apply()
}
