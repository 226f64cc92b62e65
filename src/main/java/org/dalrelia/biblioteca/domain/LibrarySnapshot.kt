/*
 * Library state at one moment; every field defaults to empty, so LibrarySnapshot() means no data.
 */
package org.dalrelia.biblioteca.domain

data class LibrarySnapshot(val books: List<Book> = emptyList(), val categories: List<String> = emptyList(),
    val progress: List<Progress> = emptyList(), val annotations: List<Annotation> = emptyList(),
    val favorites: Set<String> = emptySet(), val downloads: List<DownloadInfo> = emptyList())
