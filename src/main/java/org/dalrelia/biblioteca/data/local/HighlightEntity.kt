/*
 * Room entity for a user's text highlights, stored in the highlights table and keyed by the pair
 * of id and userId.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity

@Entity(tableName = "highlights", primaryKeys = ["id", "userId"])
data class HighlightEntity(val id: String, val userId: String, val bookId: String, val location: String, val page: Int, val selectedText: String, val color: Int, val createdAt: Long)
