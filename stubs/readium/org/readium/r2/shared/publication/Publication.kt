// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.publication

import org.readium.r2.shared.publication.services.search.SearchIterator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

/** The href of a link, relative to the publication's root. */
class Href(private val url: Url) {
    fun url(): Url = url
    override fun toString() = url.toString()
}

/** A resource of the publication, or a table of contents entry with its nested entries. */
data class Link(
    val href: Href,
    val mediaType: MediaType? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
)

data class Metadata(val title: String?)

/** An opened EPUB or PDF: its metadata, reading order and table of contents, read from the file. */
class Publication internal constructor(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val tableOfContents: List<Link>,
    internal val content: Content
) {
    /** Reads one format: its positions, the text shown for a position, and text search. */
    internal interface Content {
        fun positions(): List<Locator>
        fun text(position: Locator): String
        /** Null when the format offers no text search. */
        fun search(publication: Publication, query: String): SearchIterator?
        fun close()
    }

    /** Computed once, on first use. */
    internal val positionList: List<Locator> by lazy { content.positions() }

    /** The start of the linked resource, or the linked fragment; null when the link is not in the reading order. */
    fun locatorFromLink(link: Link): Locator? {
        val url = link.href.url()
        val resource = readingOrder.firstOrNull { it.href.url() == url.removeFragment() } ?: return null
        val fragment = url.toString().substringAfter('#', "")
        return Locator(
            url.removeFragment(), resource.mediaType ?: MediaType.XHTML, link.title,
            Locator.Locations(fragments = listOfNotNull(fragment.takeIf { it.isNotEmpty() }), progression = if (fragment.isEmpty()) 0.0 else null)
        )
    }

    fun close() = content.close()
}
