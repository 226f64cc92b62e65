/*
 * Declares the Room table holding one note per row, keyed by a string id.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Separate indices let lookups by user or by book avoid scanning the whole table.
 */
@Entity(tableName = "notes", indices = [Index("userId"), Index("bookId")])
data class NoteEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val bookId: String,
    val location: String,
    val page: Int,
    val selectedText: String,
    val color: Int,
    val note: String,
    val createdAt: Long,
)
