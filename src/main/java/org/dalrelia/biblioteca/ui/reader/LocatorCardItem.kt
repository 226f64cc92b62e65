/*
 * Renders one search result of a lazy list as an outlined card that navigates when tapped. The
 * card shows the locator's position as a page label, then the surrounding text with the match in
 * bold. A tap passes the same locator, unchanged, to onGo.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import org.readium.r2.shared.publication.Locator

class LocatorCardItem(
    private val items: List<Locator>,
    private val onGo: (Locator) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val locator = items[index]
        // The whole card is the click target, handing onGo and this locator to goToLocator.
        OutlinedCard(onClick = { goToLocator(onGo, locator) }) {
            cardLocatorLabel(locator)
        }
    }
}

/**
 * Forwards the locator to onGo as is, with no lookup or conversion.
 */
private fun goToLocator(onGo: (Locator) -> Unit, locator: Locator) = onGo(locator)

// The result's page and its surrounding text, with the match in bold.
@Composable
private fun cardLocatorLabel(locator: Locator) = Column(Modifier.padding(12.dp)) {
    // A locator with no position is labelled as page 1.
    Text("Página ${locator.locations.position ?: 1}", style = MaterialTheme.typography.labelMedium)
    Text(buildAnnotatedString {
        // A missing before, highlight or after part becomes empty text. A locator that carries
        // only a highlight therefore shows just the bold match, and one with no text parts shows
        // an empty line.
        append(locator.text.before.orEmpty()); withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(locator.text.highlight.orEmpty()) }; append(locator.text.after.orEmpty())
    })
}
