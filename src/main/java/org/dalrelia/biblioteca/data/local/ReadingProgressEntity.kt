/*
 * A Room row for reading progress, keyed by userId and bookId, so each user has one row per book.
 * model() drops userId.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import org.dalrelia.biblioteca.domain.Progress

@Entity(tableName = "progress", primaryKeys = ["userId", "bookId"])
data class ReadingProgressEntity(
    val userId: String,
    val bookId: String,
    val location: String,
    val page: Int,
    val percent: Double,
    val updatedAt: Long
) {
    fun model() = Progress(bookId, location, page, percent, updatedAt)
}
