package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.Annotation

class AnnotationCardItem(
    private val items: List<Annotation>,
    private val onGo: (org.readium.r2.shared.publication.Locator) -> Unit,
    private val model: ReaderViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val annotation = items[index]
        // The card has no onClick here; annotationCard receives the annotation, onGo and model.
        Card { annotationCard(annotation, onGo, model) }
    }
}
