/*
 * Renders the quiet-hours section of a settings list: a divider, a heading, two time settings
 * bound to the "quietFrom" and "quietUntil" keys of an Engagement, and a note about equal times.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.dalrelia.biblioteca.data.Engagement

@Composable
fun LazyItemScope.QuietHoursItem(engagement: Engagement, revision: MutableIntState) { revision.intValue // read so the item recomposes when revision changes
    HorizontalDivider()
                    Text("Horario de silencio", style = MaterialTheme.typography.titleLarge)
                    // revision is read above but not passed to either TimeSetting; each call gets
                    // only a label, a key, a time string and the Engagement.
                    TimeSetting(
                        "Desde", "quietFrom",
                        "21:00", engagement
                    )
                    TimeSetting(
                        "Hasta", "quietUntil",
                        "08:00", engagement
                    )
                    Text(
                        "Si ambas horas coinciden, no habrá horario de silencio.", style = MaterialTheme.typography.bodySmall
                    ) }
