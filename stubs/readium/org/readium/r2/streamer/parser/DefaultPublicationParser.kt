// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.streamer.parser

import android.content.Context
import org.readium.adapter.pdfium.document.PdfiumDocumentFactory
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.parser.epub.EpubParser

/**
 * Parses EPUB itself and PDF through the PDF document factory. Assets are local files, so the
 * context, HTTP client and retriever are taken for the caller's shape only.
 */
class DefaultPublicationParser(
    context: Context,
    httpClient: DefaultHttpClient,
    assetRetriever: AssetRetriever,
    private val pdfFactory: PdfiumDocumentFactory?
) {
    internal fun parse(asset: Asset): Publication = when (asset.mediaType) {
        MediaType.EPUB -> EpubParser.parse(asset.file)
        MediaType.PDF -> (pdfFactory ?: error("PDF is not supported")).open(asset.file).publication()
        else -> error("Unsupported format: ${asset.mediaType}")
    }
}
