/*
 * Draws the home screen's continue-reading block for one book and its progress: a section title,
 * then a card on the theme's primary colour showing the book's category, title, page and percent
 * read, a progress bar, and a button that hands the book to onRead. Text, bar and button use fixed
 * colours rather than theme colours.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.Progress

internal class HomeScreenContinueItem(
    private val current: Pair<Book, Progress>,
    private val onRead: (Book) -> Unit,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionTitle("Continuar leyendo")
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            Column(
                Modifier.padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The category is shown upper-cased as a small label above the title.
                Text(
                    current.first.category.uppercase(),
                    color = Color(0xFFCCDDF1),
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    current.first.title,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium
                )
                // The percent is truncated, not rounded, so 67.9 shows as 67%.
                Text(
                    "Página ${current.second.page} · ${current.second.percent.toInt()}% leído",
                    color = Color.White
                )
                // The indicator takes a fraction from 0 to 1, so the percent is divided by 100,
                // and 45.5 becomes 0.455; as a lambda, it is read when the bar is drawn.
                LinearProgressIndicator(
                    progress = { (current.second.percent / 100).toFloat() },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    trackColor = Color(0xFF4C6D97)
                )
                Button(
                    { onRead(current.first) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = LavpNavy
                    )
                ) {
                    ContinueReadingLabel()
                }
            }
        }
    }
}
