/*
 * Renders the list row for the "institutional" notification setting. The row has a toggle bound to
 * the Engagement's flag under that key, followed by a small explanatory caption.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.dalrelia.biblioteca.data.Engagement

@Composable
fun LazyItemScope.InstitutionalToggleItem(engagement: Engagement, revision: MutableIntState) { revision.intValue // read so the item recomposes when revision changes
    val enabled = engagement.enabled("institutional")
    // The key given to toggleNotification must match the one read above, or the switch would show
    // one flag while writing another.
    ToggleRow("Avisos de la institución", enabled) {
                        toggleNotification(
                            engagement, revision, "institutional", it
                        )
                    }
                    Text(
                        "Máximo un aviso editorial al día. No se repiten avisos ya recibidos.",
                        style = MaterialTheme.typography.bodySmall
                    ) }
