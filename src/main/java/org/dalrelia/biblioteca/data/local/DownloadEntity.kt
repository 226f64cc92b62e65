/*
 * Room row for a download, keyed by userId and bookId together, so each user holds one row per
 * book.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity

@Entity(tableName = "downloads", primaryKeys = ["userId", "bookId"])
data class DownloadEntity(
    val userId: String,
    val bookId: String,
    val path: String,
    val state: String,
    val percent: Int,
    val error: String = "",
)
