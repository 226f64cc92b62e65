/*
 * Upgrades the schema from version 1 to 2 by adding a fileBytes column to books.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class LibraryDatabase_AutoMigration_1_2_Impl() : Migration(1, 2) {
  override fun migrate(connection: SQLiteConnection) {
    // NOT NULL needs the DEFAULT, so existing rows get 0.
    connection.execSQL("ALTER TABLE `books` ADD COLUMN `fileBytes` INTEGER NOT NULL DEFAULT 0")
  }
}
