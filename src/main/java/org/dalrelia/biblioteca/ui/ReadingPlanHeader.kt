/*
 * Shows plan progress as a count and a bar, both derived from how many plan ids are in the
 * completed set, plus a button that flips the paused flag and saves it to preferences.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.Devotional

@Composable
internal fun ReadingPlanHeader(
    engagement: Engagement,
    completed: MutableState<Set<String>>,
    plan: MutableState<List<Devotional>>,
    paused: MutableState<Boolean>,
) {
    val done = plan.value.count { it.id in completed.value }
    Text("$done de ${plan.value.size} completadas")
    // The bar is the done count over the plan size, so 3 of 12 done gives 0.25.
    LinearProgressIndicator(
        progress = { plan.value.count { it.id in completed.value }.toFloat() / plan.value.size },
        modifier = Modifier.fillMaxWidth(),
    )
    // The lambda is remembered per engagement, and it reads paused.value at click time, so the
    // cached lambda still flips the current flag.
    val onToggle =
        remember(engagement) {
            {
                paused.value = !paused.value
                engagement.prefs.edit().putBoolean("planPaused", paused.value).apply()
            }
        }
    TextButton(onClick = onToggle) {
        ReadingPlanPauseLabel(paused)(this)
    }
}
