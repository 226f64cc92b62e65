package org.dalrelia.biblioteca.data

import android.content.Context
import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.dalrelia.biblioteca.data.local.BookmarkEntity
import org.dalrelia.biblioteca.data.local.FavoriteEntity
import org.dalrelia.biblioteca.data.local.HighlightEntity
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.NoteEntity
import org.dalrelia.biblioteca.data.local.PendingEntity
import org.dalrelia.biblioteca.data.local.ReadingProgressEntity
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.LibraryRepository

// This file holds one section of the offline library repository. It covers removing
// downloads, favorites, reading progress and annotations, and it relies on these
// members declared in the other sections:
//   val remoteEnabled: Boolean
//   val dao: LibraryDao
//   val gson: Gson
//   val downloadMutex: Mutex
//   val active: MutableStateFlow<Session>
//   fun deleteDownloadedFiles(download: DownloadEntity)
class OfflineLibraryRepository(
    private val context: Context,
    private val db: LibraryDatabase,
    private val usersSupabase: SupabaseConfig?,
    private val supabase: SupabaseConfig?,
    private val client: OkHttpClient,
    private val scheduleSync: () -> Unit
) : LibraryRepository {
    override suspend fun removeDownload(id: String) {
        downloadMutex.withLock {
            val u=active.value.userId; val d=dao.download(u,id)
            // Files are deleted on the IO dispatcher while the mutex is held, before the row is
            // dropped.
            if(d!=null) withContext(Dispatchers.IO) { deleteDownloadedFiles(d) }
            dao.deleteDownload(u,id)
        }
    }

    /**
     * A -1 row id means the favorite was not inserted because it already exists, so it is removed
     * instead. One call toggles the state, and the transaction keeps the check and the delete
     * together.
     */
    override suspend fun favorite(id: String) { val u=active.value.userId; db.withTransaction { if (dao.favorite(FavoriteEntity(u,id))==-1L) dao.deleteFavorite(u,id) } }

    /**
     * The percent is clamped to 0–100 (e.g. 104.2 becomes 100.0), and the time is always reset to
     * the local clock. The pending key "progress:user:book" gives each user and book one fixed
     * key. Sync is scheduled only after the transaction returns.
     */
    override suspend fun saveProgress(progress: org.dalrelia.biblioteca.domain.Progress) { val u=active.value.userId; val v=progress.copy(percent=progress.percent.coerceIn(0.0,100.0), updatedAt=System.currentTimeMillis()); db.withTransaction { dao.progress(ReadingProgressEntity(u,v.bookId,v.location,v.page,v.percent,v.updatedAt)); if(remoteEnabled&&active.value.authenticated)dao.pending(PendingEntity("progress:$u:${v.bookId}",u,"progress",v.bookId,gson.toJson(v))) }.also{if(remoteEnabled&&active.value.authenticated)scheduleSync()} }
    override suspend fun progress(id: String) = dao.progress(active.value.userId,id)?.model()

    /**
     * An unknown kind throws, and that aborts the surrounding transaction.
     */
    private suspend fun store(a: Annotation) = when(a.kind){
        "bookmark" -> dao.bookmark(BookmarkEntity(a.id,a.userId,a.bookId,a.location,a.page,a.label,a.createdAt))
        "note" -> dao.note(NoteEntity(a.id,a.userId,a.bookId,a.location,a.page,a.selectedText,a.color,a.note,a.createdAt))
        "highlight" -> dao.highlight(HighlightEntity(a.id,a.userId,a.bookId,a.location,a.page,a.selectedText,a.color,a.createdAt))
        else -> error("Tipo de anotación inválido")
    }
    /**
     * The user id is always replaced with the active session's user.
     */
    override suspend fun saveAnnotation(annotation: Annotation) { val a=annotation.copy(userId=active.value.userId); db.withTransaction { store(a); if(remoteEnabled&&active.value.authenticated)dao.pending(PendingEntity(a.id,a.userId,a.kind,a.bookId,gson.toJson(a))) }.also{if(remoteEnabled&&active.value.authenticated)scheduleSync()} }
}
