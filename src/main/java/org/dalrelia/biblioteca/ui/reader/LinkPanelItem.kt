/*
 * Draws one contents row of a lazy list, where each item pairs a link with its nesting depth. The
 * row is a full-width text button indented by depth. Its label is the link's title, or its href
 * when the title is null. Clicking asks the publication for a locator and passes it to onGo.
 */
package org.dalrelia.biblioteca.ui.reader

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class LinkPanelItem(
    private val items: List<Pair<Link, Int>>,
    private val publication: Publication,
    private val onGo: (Locator) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (link, depth) = items[index]
        // Indentation is 12 dp per level, so depth 0 sits flush and depth 2 gets 24 dp of start
        // padding.
        TextButton(
            onClick = { goToLink(publication, link, onGo) },
            modifier = Modifier.fillMaxWidth().padding(start = (depth * 12).dp),
        ) { linkPanelLabel(link) }
    }
}

// A contents entry the publication cannot resolve to a locator does nothing.
private fun goToLink(publication: Publication, link: Link, onGo: (Locator) -> Unit) { publication.locatorFromLink(link)?.let(onGo) }

@Composable
private fun linkPanelLabel(link: Link) = Text(link.title ?: link.href.toString(), Modifier.fillMaxWidth())
