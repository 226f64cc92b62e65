package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * The name is the key; callers pass it as the id too, which is not stored.
 */
@Entity(tableName = "collections")
data class CollectionEntity(@Ignore val id: String, @PrimaryKey val name: String)
