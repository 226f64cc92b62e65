/*
 * Builds a live LibrarySnapshot stream for the session's user and forwards it into the given
 * collector. Three annotation queries merge into one tagged list. That list joins progress,
 * favorites and downloads as a per-user profile, which is then combined with the book and category
 * lists. Each combine waits for every source's first value, then re-emits on any change.
 */
package org.dalrelia.biblioteca.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.DownloadInfo
import org.dalrelia.biblioteca.domain.LibrarySnapshot
import org.dalrelia.biblioteca.domain.Session

internal suspend fun OfflineLibraryRepository.emitLibrary(collector: FlowCollector<LibrarySnapshot>, session: Session) {
    // Bookmarks keep a label but no selected text or color, and only notes keep note text.
    val annotationsFlow = combine(dao.bookmarks(session.userId), dao.highlights(session.userId), dao.notes(session.userId)) { b, h, n ->
        b.map { Annotation(it.id, it.userId, it.bookId, "bookmark", it.location, it.page, it.label, createdAt = it.createdAt) } +
            h.map { Annotation(it.id, it.userId, it.bookId, "highlight", it.location, it.page, selectedText = it.selectedText, color = it.color, createdAt = it.createdAt) } +
            n.map { Annotation(it.id, it.userId, it.bookId, "note", it.location, it.page, selectedText = it.selectedText, color = it.color, note = it.note, createdAt = it.createdAt) }
    }
    // Annotations of all three kinds are sorted newest first by createdAt, and toSet drops
    // duplicate favorites.
    val profileFlow = combine(dao.progress(session.userId), annotationsFlow, dao.favorites(session.userId), dao.downloads(session.userId)) { progress, annotations, favorites, downloads ->
        LibrarySnapshot(
            progress = progress.map { it.model() },
            annotations = annotations.sortedByDescending { it.createdAt },
            favorites = favorites.toSet(),
            downloads = downloads.map { DownloadInfo(it.bookId, it.state, it.percent, it.error) }
        )
    }
    // emitAll suspends the caller for as long as this combined flow keeps emitting.
    collector.emitAll(combine(dao.books(), dao.categories(), profileFlow) { books, categories, profile ->
        combineLibrary(books, categories, profile)
    })
}
