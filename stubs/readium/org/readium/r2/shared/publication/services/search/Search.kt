// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.publication.services.search

import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try

/** Gives the results of a search one batch at a time, each batch holding the matches of one resource. */
interface SearchIterator {
    /** Null once every resource has been searched. */
    suspend fun next(): Try<LocatorCollection?, Exception>
    fun close()
}

/**
 * Searches the publication's text, ignoring case and accents. Null when the publication offers no
 * text search (PDF).
 */
fun Publication.search(query: String): SearchIterator? = content.search(this, query)
