/*
 * Clears the repository's reading cache and then stores fresh storage usage; the finally block
 * resets the working flag even if either call throws.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.MutableState
import org.dalrelia.biblioteca.domain.LibraryRepository

internal suspend fun refreshStorageUsage(
    repository: LibraryRepository,
    usage: MutableState<Pair<Long, Long>>,
    working: MutableState<Boolean>
) {
    try {
        repository.clearReadingCache()
        usage.value = repository.storageUsage()
    } finally {
        working.value = false
    }
}
