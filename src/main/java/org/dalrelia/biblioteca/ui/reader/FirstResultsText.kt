/*
 * Fixed Spanish list row saying only 200 results are shown; that count is hard-coded text.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.FirstResultsText() {
    Text("Se muestran los primeros 200 resultados. Afina la búsqueda.")
}
