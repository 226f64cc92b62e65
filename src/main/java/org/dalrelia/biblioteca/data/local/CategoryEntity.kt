package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Callers pass the category name as its id too; the list is ordered by name.
 */
@Entity(tableName = "categories")
data class CategoryEntity(@PrimaryKey val id: String, val name: String)
