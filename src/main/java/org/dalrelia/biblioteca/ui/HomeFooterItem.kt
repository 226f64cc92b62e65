/*
 * Always draws VisualFooter from the site config. When footerShowAbout is set, it also adds a
 * button that calls onGo with the string "about".
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.SiteContent

@Composable
fun HomeFooterItem(
    site: SiteContent,
    onGo: (String) -> Unit,
) {
    VisualFooter(site.config)
    if (site.config.footerShowAbout) {
        TextButton(onClick = { onGo("about") }) { Text("Acerca del sistema") }
    }
}
