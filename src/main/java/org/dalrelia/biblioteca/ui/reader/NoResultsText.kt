/*
 * Fixed Spanish row, callable only inside a lazy list item, shown when a search finds nothing.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.NoResultsText() {
    Text("Sin resultados. Escribe un término y pulsa Buscar.")
}
