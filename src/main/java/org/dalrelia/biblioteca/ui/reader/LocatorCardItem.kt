package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable

class LocatorCardItem(
    private val items: List<org.readium.r2.shared.publication.Locator>,
    private val onGo: (org.readium.r2.shared.publication.Locator) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val locator = items[index]
        // The whole card is the click target, handing onGo and this locator to openCardLocator.
        OutlinedCard(onClick = { openCardLocator(onGo, locator) }) {
            cardLocatorLabel(locator)
        }
    }
}
