/*
 * Bundles app config, promotion slides, devotionals and a server date, and picks today's
 * devotional by matching its date to the current date in the configured timezone.
 */
package org.dalrelia.biblioteca.domain

import java.time.LocalDate
import java.time.ZoneId

data class SiteContent(
    val config: AppConfig = AppConfig(),
    val slides: List<Promotion> = emptyList(),
    val devotionals: List<Devotional> = emptyList(),
    val serverDate: String = ""
) {
    fun today(): String {
        // Falls back to this zone when the configured timezone is invalid
        val fallback = ZoneId.of("America/Mexico_City")
        val zone = try {
            ZoneId.of(config.timezone)
        } catch (e: Throwable) {
            fallback
        }
        // LocalDate.toString gives yyyy-MM-dd, so a devotional's date must use that form to match.
        return LocalDate.now(zone).toString()
    }
    /**
     * today() runs again for each devotional checked; the result is null when the list is empty or
     * no date matches.
     */
    fun daily(): Devotional? = devotionals.firstOrNull { it.date == today() }
}
