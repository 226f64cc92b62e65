/*
 * Immutable record of one user's annotation on a book page.
 */
package org.dalrelia.biblioteca.domain

/**
 * createdAt defaults to the clock time at construction.
 */
data class Annotation(
    val id: String,
    val userId: String,
    val bookId: String,
    val kind: String,
    val location: String,
    val page: Int,
    val label: String = "",
    val selectedText: String = "",
    val color: Int = 0xFFFFFF00.toInt(), // amarillo por defecto
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
