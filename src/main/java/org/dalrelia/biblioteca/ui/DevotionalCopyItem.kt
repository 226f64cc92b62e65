/*
 * Renders a full-width button that joins the devotional's title, formatted date, reference, verse,
 * body, prayer and share link into one plain-text message and hands it to the system share
 * chooser. The devotional and the Android context both come from context parameters.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.dalrelia.biblioteca.domain.Devotional
import org.dalrelia.biblioteca.domain.displayDate

@Composable
context(devotional: Devotional, context: Context)
internal fun DevotionalCopyItem() {
    Button(
        onClick = remember(devotional, context) {
            {
                val text = listOf(
                    devotional.title,
                    displayDate(devotional.date),
                    devotional.reference,
                    devotional.verse,
                    devotional.body,
                    devotional.prayer,
                    devotional.shareUrl
                ).filter(String::isNotBlank).joinToString("\n\n")
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, devotional.title)
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                context.startActivity(Intent.createChooser(intent, "Compartir devocional"))
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) { Text("Copiar para compartir") }
}
