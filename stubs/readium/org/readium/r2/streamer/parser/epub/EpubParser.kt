// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.streamer.parser.epub

import org.readium.r2.shared.publication.Href
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.File
import java.io.FileNotFoundException
import java.io.StringReader
import java.net.URI
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

/** Reads an EPUB: META-INF/container.xml → OPF (title, manifest, spine) → nav document, else NCX. */
internal object EpubParser {
    fun parse(file: File): Publication {
        val zip = ZipFile(file)
        try {
            val opfPath = xml(zip, "META-INF/container.xml").descendants("rootfile").first().getAttribute("full-path")
            val opf = xml(zip, opfPath)
            val items = opf.descendants("item").associateBy { it.getAttribute("id") }
            val spine = opf.descendants("spine").firstOrNull()
            val readingOrder = spine?.descendants("itemref").orEmpty().mapNotNull { items[it.getAttribute("idref")] }.map {
                Link(Href(Url(resolve(opfPath, it.getAttribute("href")).toString())), MediaType(it.getAttribute("media-type")))
            }
            val nav = items.values.firstOrNull { "nav" in it.getAttribute("properties").split(' ') }
            val ncx = items[spine?.getAttribute("toc")] ?: items.values.firstOrNull { it.getAttribute("media-type") == "application/x-dtbncx+xml" }
            val toc = when {
                nav != null -> resolve(opfPath, nav.getAttribute("href")).let { uri ->
                    val navs = xml(zip, uri.path).descendants("nav")
                    val tocNav = navs.firstOrNull { it.getAttributeNS(OPS, "type") == "toc" } ?: navs.firstOrNull()
                    // Only the nav marked as the table of contents, or the first nav, becomes
                    // links here, unlike Readium, whose parser also reads the page list and
                    // landmarks from the nav document.
                    navLinks(tocNav?.childElements("ol")?.firstOrNull(), uri)
                }
                ncx != null -> resolve(opfPath, ncx.getAttribute("href")).let { uri ->
                    ncxLinks(xml(zip, uri.path).descendants("navMap").firstOrNull(), uri)
                }
                else -> emptyList()
            }
            val title = opf.descendants("title").firstOrNull()?.textContent?.clean()
            // Only the first title element goes into the metadata, and META-INF/encryption.xml is
            // never read, unlike Readium, whose parser reads the rest of the OPF metadata and the
            // encryption of protected resources.
            return Publication(Metadata(title), readingOrder, toc, EpubContent(zip, readingOrder, toc))
        } catch (error: Exception) {
            zip.close()
            throw error
        }
    }

    private const val OPS = "http://www.idpf.org/2007/ops"

    // Nav document: ol > li > a (title, href) with an optional nested ol.
    private fun navLinks(ol: Element?, base: URI): List<Link> = ol?.childElements("li").orEmpty().mapNotNull { li ->
        val a = li.childElements("a").firstOrNull() ?: return@mapNotNull null
        Link(Href(Url(base.resolve(a.getAttribute("href")).toString())), title = a.textContent.clean(), children = navLinks(li.childElements("ol").firstOrNull(), base))
    }

    // NCX: navPoint (navLabel/text, content@src) with nested navPoints.
    private fun ncxLinks(parent: Element?, base: URI): List<Link> = parent?.childElements("navPoint").orEmpty().map { point ->
        val src = point.childElements("content").firstOrNull()?.getAttribute("src").orEmpty()
        Link(Href(Url(base.resolve(src).toString())), title = point.childElements("navLabel").firstOrNull()?.textContent?.clean(), children = ncxLinks(point, base))
    }

    // The base is a decoded path inside the zip; the result keeps the href encoded (its path is the decoded entry name).
    private fun resolve(base: String, href: String): URI = URI(null, null, base, null).resolve(href)

    private fun xml(zip: ZipFile, name: String): Element = zip.getInputStream(zip.getEntry(name) ?: throw FileNotFoundException(name)).use { input ->
        val builder = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
        // DTDs named in DOCTYPEs are not fetched.
        builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        builder.parse(input).documentElement
    }

    private fun Element.descendants(name: String): List<Element> =
        getElementsByTagNameNS("*", name).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun Element.childElements(name: String): List<Element> =
        (0 until childNodes.length).map(childNodes::item).filterIsInstance<Element>().filter { it.localName == name }

    private fun String.clean() = replace(Regex("\\s+"), " ").trim()
}
