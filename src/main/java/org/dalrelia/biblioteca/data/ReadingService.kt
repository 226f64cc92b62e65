/*
 * Opens e-book and PDF files with Readium and returns the publication together with its position
 * list, which is cached on disk as JSON and reused on later opens. It also extracts one PDF page's
 * text and searches a document's text, with at most 200 hits. All of this work runs on the IO
 * dispatcher. The result of open must be obtained first, because search reads the publication, the
 * positions and the file from it. For PDF search, PDFBox reads the text and each hit takes the
 * position at index page minus one.
 */
package org.dalrelia.biblioteca.data

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.readium.adapter.pdfium.document.PdfiumDocumentFactory
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.shared.publication.services.search.search
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import java.io.File
import kotlin.math.min

/**
 * The HTTP client feeds the asset retriever, both feed the parser that the opener wraps, and PDF
 * parsing goes through Pdfium.
 */
class ReadingService(private val context: Context) {
    private val http = DefaultHttpClient()
    private val retriever = AssetRetriever(context.contentResolver, http)
    private val opener = PublicationOpener(
        DefaultPublicationParser(
            context,
            http,
            retriever,
            PdfiumDocumentFactory(context)
        )
    )

    suspend fun open(file: File): OpenPublication = withContext(Dispatchers.IO) {
        val asset = retriever.retrieve(file).getOrNull()
            ?: error("No se reconoce el documento")
        // If either step yields nothing, error throws before anything is opened; from here on, any
        // exception closes the publication and is rethrown.
        val opened = opener.open(asset, allowUserInteraction = false).getOrNull()
            ?: error("No se pudo abrir el documento. Comprueba su formato y permisos.")
        try {
            // Positions are cached per file; other cache entries older than a week are removed.
            val cacheDirectory = File(context.cacheDir, "reading-positions").apply { mkdirs() }
            // A file in a folder named reading-v2 is keyed by name only, and other files also add
            // their last-modified time. For example, book.epub modified at 1000 with 500 bytes
            // gives book.epub-1000-500.json.
            val fileKey = if (file.parentFile?.name == "reading-v2") file.name
            else "${file.name}-${file.lastModified()}"
            val cache = File(cacheDirectory, "$fileKey-${file.length()}.json")
            val positions = runCatching {
                // A missing cache file has length 0 and fails this check, so its positions are
                // recomputed; 2 bytes is the size of an empty JSON array.
                check(cache.length() in 2..20_000_000) { "No index" }
                val array = JSONArray(cache.readText())
                (0 until array.length()).map { Locator.fromJSON(array.getJSONObject(it)) ?: error("Invalid position") }
            }.getOrElse {
                // A failure here is not caught locally, so it reaches the catch that closes the
                // publication.
                val computed = opened.positions()
                // Errors while writing the cache or deleting old files are dropped, and the
                // computed positions are still returned.
                runCatching {
                    val array = JSONArray()
                    computed.forEach { array.put(it.toJSON()) }
                    cache.writeText(array.toString())
                    cacheDirectory.listFiles()
                        ?.filter { it != cache && it.lastModified() < System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L }
                        ?.forEach(File::delete)
                }
                computed
            }
            OpenPublication(opened, positions, file)
        } catch (error: Exception) {
            opened.close()
            throw error
        }
    }

    suspend fun pdfText(file: File, page: Int): String = withContext(Dispatchers.IO) {
        // PDFBox resources are initialised before loading, and the page number is 1-based.
        PDFBoxResourceLoader.init(context.applicationContext)
        PDDocument.load(file).use { document ->
            PDFTextStripper().apply { startPage = page; endPage = page; sortByPosition = true }.getText(document).trim()
        }
    }

    suspend fun search(publication: OpenPublication, query: String, isPdf: Boolean): List<Locator> = withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()
        if (isPdf) PDFBoxResourceLoader.init(context.applicationContext)
        if (!isPdf) {
            val search = publication.publication.search(query) ?: error("Este documento no permite buscar texto")
            val output = mutableListOf<Locator>()
            try {
                // Each result page may add several locators, so the total can pass 200, and
                // take(200) trims it.
                while (output.size < 200) {
                    ensureActive()
                    val locators = search.next().getOrNull()?.locators ?: break
                    output += locators
                }
            } catch (error: Throwable) {
                search.close()
                throw error
            }
            search.close()
            output.take(200)
        } else PDDocument.load(publication.file).use { document ->
            val results = mutableListOf<Locator>()
            for (page in 1..document.numberOfPages) {
                ensureActive()
                val text = PDFTextStripper().apply { startPage = page; endPage = page }.getText(document)
                // Matching ignores case, and each following search starts past the previous hit,
                // so hits never overlap.
                var index = text.indexOf(query, ignoreCase = true)
                while (index >= 0 && results.size < 200) {
                    // The context is up to 45 characters before the hit and 75 after it, cut at
                    // the text's ends; a hit at index 10 takes characters 0 to 10.
                    val before = text.substring((index - 45).coerceAtLeast(0), index)
                    val term = text.substring(index, index + query.length)
                    val after = text.substring(index + query.length, min(index + query.length + 75, text.length))
                    // Page 3 uses positions[2]; when there is no such position the hit is skipped,
                    // but scanning still goes on.
                    val base = publication.positions.getOrNull(page - 1)
                    if (base != null) results += base.copy(text = Locator.Text(before, term, after))
                    index = text.indexOf(query, index + query.length, ignoreCase = true)
                }
                if (results.size >= 200) break
            }
            results
        }
    }
}
