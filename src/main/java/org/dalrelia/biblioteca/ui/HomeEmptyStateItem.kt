/*
 * Shows EmptyState with one of two fixed title and body pairs: loading wording while loading is
 * true, otherwise the idle wording.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.Composable

@Composable
fun HomeEmptyStateItem(loading: Boolean) {
    EmptyState(
        title = if (loading) "Preparando tus lecturas…" else "Tu biblioteca te espera",
        body = if (loading) {
            "Estamos recibiendo las portadas y el catálogo."
        } else {
            "Los documentos aparecerán aquí al cargar el catálogo."
        },
    )
}
