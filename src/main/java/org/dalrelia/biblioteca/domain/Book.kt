/*
 * Immutable catalogue entry for one book, with file and download details.
 */
package org.dalrelia.biblioteca.domain

/**
 * Numeric fields and most optional strings default to zero or empty; canDownload and recommended
 * default to true.
 */
data class Book(
    val id: String,
    val title: String,
    val author: String,
    val category: String,
    val description: String,
    val format: String,
    val pages: Int,
    val asset: String = "",
    val cover: String = "",
    val collection: String = "Biblioteca LAVP",
    val kind: String = "Libro",
    val canDownload: Boolean = true,
    val sha256: String = "",
    val publishedAt: Long = 0,
    val recommended: Boolean = true,
    val fileBytes: Long = 0,
    val guestDownload: Boolean = false
)
