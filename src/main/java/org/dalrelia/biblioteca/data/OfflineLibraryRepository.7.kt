package org.dalrelia.biblioteca.data

import android.content.Context
import androidx.room.withTransaction
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.dalrelia.biblioteca.data.local.LibraryDao
import org.dalrelia.biblioteca.data.local.LibraryDatabase
import org.dalrelia.biblioteca.data.local.ReadingProgressEntity
import org.dalrelia.biblioteca.data.remote.LibraryApi
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.LibraryRepository
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.ReadingRules
import org.dalrelia.biblioteca.domain.Session
import retrofit2.HttpException

class OfflineLibraryRepository(
    private val context: Context,
    private val api: LibraryApi?,
    private val db: LibraryDatabase = LibraryDatabase.create(context)
) : LibraryRepository {
    private val dao = db.dao()
    private val gson = Gson()
    /**
     * Keeps two syncs from interleaving.
     */
    private val mutex = Mutex()
    private val active = MutableStateFlow(Session())
    override val session: StateFlow<Session> = active

    // Pushes pending local changes to the server, then pulls progress and annotations
    // back and reconciles them with the local database.
    override suspend fun sync() = mutex.withLock {
        // Without an api there is nothing to sync.
        api ?: return@withLock
        refresh()
        val before = active.value.takeIf { it.authenticated }?.userId ?: return@withLock
        for (operation in dao.pending(before)) {
            // Stops the whole sync if the signed-in user changes mid-run, so one user's pending
            // changes are never sent under another's session.
            check(active.value.userId == before)
            try {
                if (operation.kind == "progress") {
                    api.progress(operation.bookId, gson.fromJson(operation.payload, Progress::class.java))
                } else {
                    val item = gson.fromJson(operation.payload, Annotation::class.java)
                    when (operation.kind) {
                        "note" -> api.note(item.bookId, item.id, item)
                        "highlight" -> api.highlight(item.bookId, item.id, item)
                        "bookmark" -> api.bookmark(item.bookId, item.id, item)
                        "delete:note" -> api.deleteNote(item.id)
                        "delete:highlight" -> api.deleteHighlight(item.id)
                        "delete:bookmark" -> api.deleteBookmark(item.id)
                    }
                }
            } catch (error: HttpException) {
                // A delete of something already gone on the server counts as done
                if (!operation.kind.startsWith("delete:") || error.code() != 404) throw error
            }
            // Reached only after the server call succeeds. If it throws, this operation stays
            // pending and later ones are not sent, so they still go out in order next time.
            dao.acknowledge(operation.id, operation.payload)
        }
        for (remote in api.progress()) {
            db.withTransaction {
                val local = dao.progress(before, remote.bookId)
                val pending = dao.pending(before).any { it.kind == "progress" && it.bookId == remote.bookId }
                if (ReadingRules.shouldUseRemote(local?.updatedAt, remote.updatedAt, pending)) dao.progress(ReadingProgressEntity(before, remote.bookId, remote.location, remote.page, remote.percent, remote.updatedAt))
            }
        }
        for (book in dao.allBooks()) {
            // The network call runs before the transaction, so no database transaction stays open
            // while waiting on the server.
            val remote = api.annotations(book.id)
            db.withTransaction {
                // Ids still pending are read inside the transaction. Remote copies of these are
                // skipped, so unsent local edits are not overwritten.
                val pending = dao.pending(before).map { it.id }.toSet()
                val known = remote.map { it.id }.toSet()
                remote.forEach { item -> if (item.id !in pending) store(item.copy(userId = before, bookId = book.id)) }
                // Local items for this book that the server lacks and that are not pending are
                // treated as deleted remotely.
                dao.bookmarks(before).first().filter { it.bookId == book.id && it.id !in known && it.id !in pending }.forEach { dao.deleteBookmark(it.id, before) }
                dao.highlights(before).first().filter { it.bookId == book.id && it.id !in known && it.id !in pending }.forEach { dao.deleteHighlight(it.id, before) }
                dao.notes(before).first().filter { it.bookId == book.id && it.id !in known && it.id !in pending }.forEach { dao.deleteNote(it.id, before) }
            }
        }
    }
}
