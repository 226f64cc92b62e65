/*
 * Room row marking a book as a user's favorite; the composite key prevents duplicates.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity

@Entity(tableName = "favorites", primaryKeys = ["userId", "bookId"])
data class FavoriteEntity(val userId: String, val bookId: String)
