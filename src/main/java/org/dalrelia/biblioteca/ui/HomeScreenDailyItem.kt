/*
 * Shows the home screen's daily devotional card, titled from the site config; tapping it sends
 * onGo a route for today's devotional or, if there is none, for the list.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.dalrelia.biblioteca.domain.SiteContent

internal class HomeScreenDailyItem(
    private val site: SiteContent,
    private val onGo: (String) -> Unit,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DailyCard(site.daily(), site.config.devotionalTitle, { openDevotional(onGo, site) })
    }

    // Opens today's devotional, or the devotional list when there is none.
    private fun openDevotional(onGo: (String) -> Unit, site: SiteContent) {
        // daily() is called again when tapped, not reused from the value drawn.
        onGo(
            site.daily()?.let { "devotional/${it.id}" } ?: "devotionals"
        )
    }
}
