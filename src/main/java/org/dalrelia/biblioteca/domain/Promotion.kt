/*
 * Holds one promotional slide: its slot, text, image, button label and link, enabled flag, start
 * and end times, image and text effects, animation length, rotation interval, and overlay color
 * and opacity.
 */
package org.dalrelia.biblioteca.domain

data class Promotion(
    val slot: Int = 1,
    val title: String = "",
    val text: String = "",
    val imageUrl: String = "",
    val buttonText: String = "Explorar",
    val link: String = "app://library",
    val enabled: Boolean = true,
    val startsAt: Long = 0,
    val endsAt: Long = 0,
    val imageEffect: String = "zoom",
    val textEffect: String = "slide-left",
    val animationMs: Int = 800,
    val intervalSeconds: Int = 7,
    val overlayColor: String = "#002879",
    val overlayOpacity: Int = 75
)
