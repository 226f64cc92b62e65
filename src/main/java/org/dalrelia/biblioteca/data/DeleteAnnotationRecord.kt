/*
 * Removes an annotation from local storage according to its kind, then queues a pending delete
 * carrying the annotation as JSON, but only when remote sync is enabled and the active session is
 * authenticated.
 */
package org.dalrelia.biblioteca.data

import org.dalrelia.biblioteca.data.local.PendingEntity
import org.dalrelia.biblioteca.domain.Annotation

internal suspend fun OfflineLibraryRepository.deleteAnnotationRecord(annotation: Annotation, owner: String) {
    // A kind other than these three matches no branch and deletes nothing.
    when (annotation.kind) {
        "highlight" -> dao.deleteHighlight(annotation.id, owner)
        "bookmark" -> dao.deleteBookmark(annotation.id, owner)
        "note" -> dao.deleteNote(annotation.id, owner)
    }
    if (remoteEnabled && active.value.authenticated) {
        dao.pending(
            PendingEntity(
                annotation.id,
                owner,
                "delete:${annotation.kind}",
                annotation.bookId,
                gson.toJson(annotation)
            )
        )
    }
}
