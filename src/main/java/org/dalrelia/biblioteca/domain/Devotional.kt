/*
 * Immutable value for one dated devotional reading, with its verse, prayer and share link.
 */
package org.dalrelia.biblioteca.domain

data class Devotional(
    val id: String,
    val date: String,
    val title: String,
    val reference: String = "",
    val verse: String = "",
    val body: String = "",
    val prayer: String = "",
    val author: String = "Biblioteca LAVP",
    val shareUrl: String = ""
)
