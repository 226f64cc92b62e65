// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.util.mediatype

/** A media type such as "application/xhtml+xml", compared by its text. */
class MediaType(private val string: String) {
    override fun equals(other: Any?) = other is MediaType && other.string == string
    override fun hashCode() = string.hashCode()
    override fun toString() = string

    companion object {
        val EPUB = MediaType("application/epub+zip")
        val PDF = MediaType("application/pdf")
        val XHTML = MediaType("application/xhtml+xml")
    }
}
