/*
 * Passes a fixed heading, a link label and onLibrary straight to SectionTitle.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.Composable

@Composable
fun HomeNewsSection(onLibrary: () -> Unit) {
    SectionTitle("Novedades", "Ver todas", onLibrary)
}
