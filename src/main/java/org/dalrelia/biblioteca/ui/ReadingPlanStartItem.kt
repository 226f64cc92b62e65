/*
 * Renders the button that starts a reading plan; a click hands the site, engagement and the shared
 * plan, completion and pause states to readingPlanStart.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.Devotional
import org.dalrelia.biblioteca.domain.SiteContent

internal class ReadingPlanStartItem(
    private val site: SiteContent,
    private val engagement: Engagement,
    private val planState: MutableState<List<Devotional>>,
    private val completedState: MutableState<Set<String>>,
    private val pausedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val onStart = remember(site, engagement) { { readingPlanStart(site, engagement, planState, completedState, pausedState) } }
        // Disabled while the site has no devotionals, so a plan can only be started with at least
        // one devotional available.
        Button(onClick = onStart, enabled = site.devotionals.isNotEmpty()) { Text("Empezar ahora") }
    }
}
