/*
 * Builds a locator that points at the start of the EPUB resource containing a given locator.
 */
package org.dalrelia.biblioteca.ui.reader

import org.readium.r2.shared.publication.Locator

fun epubResourceStart(locator: Locator, positions: List<Locator>): Locator {
    val startHref = locator.href.removeFragment()
    // The first position in the same resource supplies position numbers, and the input locator is
    // the fallback when none matches.
    val start = positions.firstOrNull { it.href.removeFragment() == startHref } ?: locator
    return start.copy(
        href = startHref,
        locations = start.locations.copy(
            fragments = emptyList(),
            progression = 0.0,
            totalProgression = start.locations.totalProgression,
            position = start.locations.position,
            otherLocations = emptyMap()
        ),
        text = Locator.Text()
    )
}
