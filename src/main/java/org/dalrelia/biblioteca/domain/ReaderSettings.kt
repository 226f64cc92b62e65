/*
 * Holds reader display preferences, each with a default: theme, font scale, line height, margins,
 * brightness, orientation and scroll mode.
 */
package org.dalrelia.biblioteca.domain

data class ReaderSettings(
    val theme: String = "Claro",
    val fontSize: Double = 1.0,
    val lineHeight: Double = 1.5,
    val margins: Double = 1.0,
    val brightness: Float = -1f,
    val orientation: String = "Automática",
    val scroll: Boolean = true
)
