/*
 * Passes the daily devotional to DailyCard with the label "Hoy" and a remembered click that calls
 * onOpen with its id.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.dalrelia.biblioteca.domain.Devotional

@Composable
context(daily: Devotional, onOpen: (String) -> Unit)
internal fun DevotionalDailyItem() {
    DailyCard(daily, "Hoy", remember(onOpen, daily) { { onOpen(daily.id) } })
}
