/*
 * Lazy-list header with a fixed title; its subtitle reads bookmarks or notes and highlights,
 * chosen by the bookmarks flag.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AnnotationsTitleItem(
    private val bookmarks: Boolean,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        PageTitle("Palabras para recordar", if (bookmarks) "Marcadores" else "Notas y resaltados")
    }
}
