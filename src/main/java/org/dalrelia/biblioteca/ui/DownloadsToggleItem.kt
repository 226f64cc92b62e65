/*
 * Renders one list row that shows the "downloads" notification setting held by an Engagement and
 * lets the user switch it.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.dalrelia.biblioteca.data.Engagement

@Composable
fun LazyItemScope.DownloadsToggleItem(engagement: Engagement, revision: MutableIntState) { revision.intValue // read so the item recomposes when revision changes
    val enabled = engagement.enabled("downloads")
    // The lambda receives the row's new state and passes it, with the same key and revision
    // counter, to toggleNotification.
    ToggleRow(
                    "Descargas terminadas o fallidas", enabled
                ) { toggleNotification(engagement, revision, "downloads", it) } }
