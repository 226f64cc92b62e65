/*
 * Declares the Room table of queued operations, one row each, indexed by user.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * createdAt defaults to the wall-clock time when the object is constructed, not when the row is
 * inserted.
 */
@Entity(tableName = "pending_ops", indices = [Index("userId")])
data class PendingEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val kind: String,
    val bookId: String,
    val payload: String,
    val createdAt: Long = System.currentTimeMillis(),
)
