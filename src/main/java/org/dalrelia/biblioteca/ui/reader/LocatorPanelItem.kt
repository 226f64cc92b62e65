/*
 * Draws one row of a lazy position list as a full-width text button. A click hands the item's
 * locator unchanged to onGo. The label is Página when isPdf is set and Posición otherwise,
 * followed by the locator's position, or 1 when it has none.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.readium.r2.shared.publication.Locator

class LocatorPanelItem(
    private val items: List<Locator>,
    private val onGo: (Locator) -> Unit,
    private val isPdf: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val locator = items[index]
        TextButton(
            onClick = { goToLocator(onGo, locator) },
            modifier = Modifier.fillMaxWidth(),
        ) { locatorPanelLabel(isPdf, locator) }
    }
}

/**
 * Passes the locator straight to onGo, with no lookup or conversion.
 */
private fun goToLocator(onGo: (Locator) -> Unit, locator: Locator) = onGo(locator)

// PDF positions are pages; EPUB positions are numbered reading positions.
@Composable
private fun locatorPanelLabel(isPdf: Boolean, locator: Locator) =
    Text("${if (isPdf) "Página" else "Posición"} ${locator.locations.position ?: 1}", Modifier.fillMaxWidth())
