/*
 * Upgrades the schema from version 2 to 3 by adding a guestDownload column to books.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class LibraryDatabase_AutoMigration_2_3_Impl() : Migration(2, 3) {
  override fun migrate(connection: SQLiteConnection) {
    // NOT NULL needs the DEFAULT, so existing rows get 0.
    connection.execSQL("ALTER TABLE `books` ADD COLUMN `guestDownload` INTEGER NOT NULL DEFAULT 0")
  }
}
