/*
 * Room row for a bookmark, keyed by its own id, so one user may keep several bookmarks on the same
 * book.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val bookId: String,
    val location: String,
    val page: Int,
    val label: String,
    val createdAt: Long,
)
