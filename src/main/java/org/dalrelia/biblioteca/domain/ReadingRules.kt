/*
 * Pure helpers for reading progress and sync: converting a page to a percent, clamping a page
 * number, and deciding when the remote copy replaces the local one.
 */
package org.dalrelia.biblioteca.domain

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object ReadingRules {
    fun percent(page: Int, pages: Int): Double {
        if (pages <= 1) return 100.0
        // The first page maps to 0 and the last to 100, so page 3 of 5 gives 2/4*100 = 50.
        return (((page - 1).toDouble() / (pages - 1)) * 100).coerceIn(0.0, 100.0)
    }
    fun validPage(page: Int, pages: Int): Int = page.coerceIn(1, pages.coerceAtLeast(1))

    /**
     * Pending local changes always keep the local copy; otherwise the remote copy wins when there
     * is no local timestamp or it is strictly newer.
     */
    fun shouldUseRemote(localUpdatedAt: Long?, remoteUpdatedAt: Long, hasPending: Boolean): Boolean =
        !hasPending && (localUpdatedAt == null || remoteUpdatedAt > localUpdatedAt)
}
