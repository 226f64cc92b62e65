/*
 * Offers a button that prepares a verse card and opens the share chooser, plus a reminder prompt
 * while daily engagement is off. A click sets the shared sharing flag to true, then launches
 * shareDevotionalCard in shareScope. That function resets the flag in its finally block, so the
 * button stays disabled and shows progress text until preparation ends.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Devotional

@Composable
context(
    shareScope: CoroutineScope,
    context: Context,
    devotional: Devotional,
    config: AppConfig,
    onNotifications: () -> Unit,
    sharing: MutableState<Boolean>
)
internal fun DevotionalShareItem() {
    OutlinedButton(
        onClick = remember(shareScope, context, devotional, config) {
            {
                // The flag is set synchronously, so the button is disabled before the coroutine
                // begins running.
                sharing.value = true
                shareScope.launch {
                    shareDevotionalCard(context, devotional, config) { sharing.value = it }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !sharing.value
    ) {
        Text(if (sharing.value) "Preparando tarjeta…" else "Compartir tarjeta del versículo")
    }
    // The reminder button shows only while Engagement reports "daily" as not enabled.
    if (!Engagement(context).enabled("daily")) {
        TextButton(onClick = onNotifications) {
            Text("Activar recordatorio diario")
        }
    }
}

// Builds the verse card, opens the share chooser and then clears the sharing flag.
internal suspend fun shareDevotionalCard(context: Context, devotional: Devotional, config: AppConfig, onSharing: (Boolean) -> Unit) {
    try {
        context.startActivity(Intent.createChooser(VerseShare.prepare(context, devotional, config), "Compartir tarjeta del versículo"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other failure from preparing the card or starting the chooser shows a short toast
        // and does not propagate.
        Toast.makeText(context, "No se pudo preparar la tarjeta", Toast.LENGTH_SHORT).show()
    } finally {
        onSharing(false)
    }
}
