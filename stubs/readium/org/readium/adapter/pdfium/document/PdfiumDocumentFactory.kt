// Stand-in for the Readium toolkit's PDF adapter (not the real library), written for this app: only the members
// the app calls. Apache PDFBox reads the PDF in place of the native engine.
package org.readium.adapter.pdfium.document

import android.content.Context
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode
import org.apache.pdfbox.text.PDFTextStripper
import org.readium.r2.shared.publication.Href
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.search.SearchIterator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import java.io.File

/** Opens PDF files; PDFBox needs nothing from the context, which is taken for the caller's shape. */
class PdfiumDocumentFactory(context: Context) {
    internal fun open(file: File) = PdfiumDocument(file)
}

/**
 * A PDF's page count, title and outline, read once; page text is read on demand. No file handle is
 * kept open between reads.
 */
internal class PdfiumDocument(private val file: File) : Publication.Content {
    private val pageCount: Int
    private val title: String?
    private val outline: List<Link>

    init {
        PDDocument.load(file).use { document ->
            pageCount = document.numberOfPages
            title = document.documentInformation?.title?.takeIf { it.isNotBlank() }
            outline = document.documentCatalog.documentOutline?.let { links(it, document) }.orEmpty()
        }
    }

    // Outline entries link to "publication.pdf#page=N"; an entry without a destination page links to the document.
    private fun links(node: PDOutlineNode, document: PDDocument): List<Link> = node.children().map { item ->
        val page = item.findDestinationPage(document)?.let { document.pages.indexOf(it) + 1 }
        Link(Href(Url(HREF + (page?.let { "#page=$it" } ?: ""))), MediaType.PDF, item.title, links(item, document))
    }

    fun publication() = Publication(Metadata(title), listOf(Link(Href(Url(HREF)), MediaType.PDF, title)), outline, this)

    // One position per page, with a "page=N" fragment.
    override fun positions() = (1..pageCount).map { page ->
        val progression = (page - 1).toDouble() / pageCount
        Locator(Url(HREF), MediaType.PDF, locations = Locator.Locations(listOf("page=$page"), progression, page, progression))
    }

    override fun text(position: Locator): String {
        val page = position.locations.position ?: 1
        return PDDocument.load(file).use { document ->
            PDFTextStripper().apply { startPage = page; endPage = page; sortByPosition = true }.getText(document).trim()
        }
    }

    // Text search in PDF is done by the app with PDFBox.
    override fun search(publication: Publication, query: String): SearchIterator? = null

    override fun close() = Unit

    private companion object {
        const val HREF = "publication.pdf"
    }
}
