/*
 * Room database for the catalog and per-user tables at schema version 3; create opens library.db,
 * and dao returns the one query interface.
 */
package org.dalrelia.biblioteca.data.local

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The two auto-migrations chain, so a version 1 file upgrades to 3 in two steps.
 */
@Database(
    entities=[BookEntity::class,AuthorEntity::class,CategoryEntity::class,CollectionEntity::class,ReadingProgressEntity::class,BookmarkEntity::class,NoteEntity::class,HighlightEntity::class,DownloadEntity::class,FavoriteEntity::class,PendingEntity::class],
    version=3,
    autoMigrations=[AutoMigration(1,2),AutoMigration(2,3)]
) abstract class LibraryDatabase: RoomDatabase(){abstract fun dao(): LibraryDao
    companion object {
        // Room finds the LibraryDatabase_Impl class by name.
        fun create(context: Context): LibraryDatabase = Room.databaseBuilder(context, LibraryDatabase::class.java, "library.db").build()
    }
}
