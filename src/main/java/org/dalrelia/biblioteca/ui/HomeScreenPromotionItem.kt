/*
 * Shows the site's promotion slides in a slider on the home screen, passing onGo through to it.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.SiteContent

internal class HomeScreenPromotionItem(
    private val site: SiteContent,
    private val onGo: (String) -> Unit,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PromotionSlider(site.slides, onGo)
    }
}
