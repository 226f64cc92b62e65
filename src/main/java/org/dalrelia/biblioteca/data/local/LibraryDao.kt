/*
 * Declares the Room queries for the local store, split into catalog tables shared by all users
 * (books, authors, categories, collections) and per-user tables filtered by a userId column.
 * Methods returning Flow re-emit whenever Room sees the queried table change, while suspend
 * methods read or write once. Most inserts use REPLACE, so saving a row whose primary key already
 * exists overwrites it, and callers store edits by inserting again.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao interface LibraryDao {
    @Query("SELECT * FROM books ORDER BY title") fun books(): Flow<List<BookEntity>>
    /**
     * Same ordering as the Flow-returning books, but read once for callers that need a single
     * list; book returns null when no row has that id.
     */
    @Query("SELECT * FROM books ORDER BY title") suspend fun allBooks(): List<BookEntity>; @Query("SELECT * FROM books WHERE id=:id") suspend fun book(id:String):BookEntity?
    @Query("SELECT * FROM categories ORDER BY value") fun categories(): Flow<List<CategoryEntity>>
    @Query("DELETE FROM progress WHERE userId=:user") suspend fun clearProgress(user: String)
    @Query("DELETE FROM downloads WHERE userId=:user") suspend fun clearDownloads(user: String)
    @Query("DELETE FROM pending WHERE userId=:user") suspend fun clearPending(user: String)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun books(values: List<BookEntity>)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun categories(values: List<CategoryEntity>)
    /**
     * These clears take no user and empty the whole shared table; following one with the matching
     * REPLACE insert rebuilds that table from a fresh list.
     */
    @Query("DELETE FROM authors") suspend fun clearAuthors()
    @Query("DELETE FROM categories") suspend fun clearCategories()
    @Query("DELETE FROM collections") suspend fun clearCollections()
    @Query("DELETE FROM books") suspend fun clearBooks()
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun authors(values: List<AuthorEntity>)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun collections(values: List<CollectionEntity>)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun progress(value: ReadingProgressEntity)
    @Query("SELECT * FROM progress WHERE userId=:user") fun progress(user: String): Flow<List<ReadingProgressEntity>>
    /**
     * Returns null when this user has no progress row for the book; the Flow overload above
     * streams all of the user's rows instead.
     */
    @Query("SELECT * FROM progress WHERE userId=:user AND bookId=:book") suspend fun progress(user: String, book: String): ReadingProgressEntity?
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun bookmark(value: BookmarkEntity)
    @Query("SELECT * FROM bookmarks WHERE userId=:user") fun bookmarks(user: String): Flow<List<BookmarkEntity>>
    @Query("DELETE FROM bookmarks WHERE userId=:user") suspend fun clearBookmarks(user: String)
    @Query("DELETE FROM bookmarks WHERE id=:id AND userId=:user") suspend fun deleteBookmark(id:String,user:String)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun note(value: NoteEntity)
    @Query("SELECT * FROM notes WHERE userId=:user") fun notes(user: String): Flow<List<NoteEntity>>
    @Query("DELETE FROM notes WHERE userId=:user") suspend fun clearNotes(user: String)
    @Query("DELETE FROM notes WHERE id=:id AND userId=:user") suspend fun deleteNote(id:String,user:String)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun highlight(value: HighlightEntity)
    @Query("DELETE FROM highlights WHERE userId=:user") suspend fun clearHighlights(user: String)
    @Query("SELECT * FROM highlights WHERE userId=:user") fun highlights(user: String): Flow<List<HighlightEntity>>
    @Query("DELETE FROM highlights WHERE id=:id AND userId=:user") suspend fun deleteHighlight(id:String,user:String)
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun download(value: DownloadEntity)
    @Query("SELECT * FROM downloads WHERE userId=:user ORDER BY id DESC") fun downloads(user: String): Flow<List<DownloadEntity>>
    @Query("SELECT * FROM downloads WHERE userId=:user AND bookId=:book") suspend fun download(user:String,book:String):DownloadEntity?
    @Query("DELETE FROM downloads WHERE userId=:user AND bookId=:book") suspend fun deleteDownload(user:String,book:String)
        /**
         * With IGNORE an existing favorite stays untouched and Room returns -1 instead of a new
         * row id, so the caller can tell whether the favorite was new.
         */
        @Insert(onConflict=OnConflictStrategy.IGNORE) suspend fun favorite(value: FavoriteEntity): Long
    @Query("DELETE FROM favorites WHERE userId=:user") suspend fun clearFavorites(user: String)
    @Query("DELETE FROM favorites WHERE userId=:user AND bookId=:book") suspend fun deleteFavorite(user:String,book:String)
    /**
     * Emits only the book ids rather than whole rows.
     */
    @Query("SELECT bookId FROM favorites WHERE userId=:user") fun favorites(user: String): Flow<List<String>>
    @Insert(onConflict=OnConflictStrategy.REPLACE) suspend fun pending(value: PendingEntity)
    /**
     * Read once in ascending id order; an empty list means nothing is queued for the user.
     */
    @Query("SELECT * FROM pending WHERE userId=:user ORDER BY id") suspend fun pending(user: String): List<PendingEntity>
    /**
     * Matches one pending row by id alone and rewrites its payload; the row itself stays in the
     * table.
     */
    @Query("UPDATE pending SET payload=:payload WHERE id=:id") suspend fun acknowledge(id:String,payload:String)
    /**
     * Sets url to an empty string on COMPLETE downloads whose uri starts with '/' and whose bookId
     * no longer exists in books; the subquery is correlated on bookId, so downloads of books still
     * in the catalog keep their url.
     */
    @Query("UPDATE downloads SET url='' WHERE status='COMPLETE' AND uri LIKE '/%' AND NOT EXISTS(SELECT 1 FROM books WHERE books.id=downloads.bookId)") suspend fun recoverDownloads()
    /**
     * Deletes the user's rows from seven per-user tables, one statement after another, and leaves
     * the catalog tables alone. The deletes are not grouped, so a failure partway leaves the
     * earlier tables already cleared.
     */
    suspend fun clearUser(user: String) {
        clearProgress(user); clearBookmarks(user); clearHighlights(user); clearNotes(user); clearDownloads(user); clearFavorites(user); clearPending(user)
    }
}
