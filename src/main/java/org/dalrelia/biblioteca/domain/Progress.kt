/*
 * Reading position for a book; page starts at 1 and percent at 0.0.
 */
package org.dalrelia.biblioteca.domain

data class Progress(val bookId: String, val location: String = "", val page: Int = 1, val percent: Double = 0.0, val updatedAt: Long = 0)
