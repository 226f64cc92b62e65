/*
 * Wraps one plan entry in an outlined card and passes every argument unchanged to ReadingPlanCard,
 * which draws the entry and handles its completion toggle.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.Devotional

@Composable
internal fun ReadingPlanItem(
    index: Int,
    item: Devotional,
    onNavigate: (String) -> Unit,
    engagement: Engagement,
    completed: MutableState<Set<String>>,
) { OutlinedCard { ReadingPlanCard(index, item, onNavigate, engagement, completed) } }
