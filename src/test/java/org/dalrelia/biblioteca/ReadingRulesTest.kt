/*
 * Exercises the reading service and the pure reading rules directly, without screens.
 * ReadingService opens books copied out of the test assets into filesDir, and its positions,
 * search results and PDF page text are compared with fixed expectations. Position lookups close
 * each publication right after reading its positions, and the cache files they leave under
 * cacheDir/reading-positions are edited to prove when they are reused. The last two tests cover
 * ReadingRules.percent and saving and deleting annotations through the repository.
 */
package org.dalrelia.biblioteca

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dalrelia.biblioteca.data.ReadingService
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.ReadingRules
import org.dalrelia.biblioteca.ui.reader.epubResourceStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url

/** The rules the reading jobs rest on: position cache, search, resource starts, percent, annotation kinds. */
@RunWith(AndroidJUnit4::class)
class ReadingRulesTest {
    private val app get() = Screens.app
    /**
     * Lazy, so the service is built on first use, once per test instance.
     */
    private val service by lazy { ReadingService(app) }

    /**
     * Creates the parent folders, copies the named asset over the target file and returns that
     * file.
     */
    private fun asset(name: String, to: File) = to.apply { parentFile!!.mkdirs(); app.assets.open(name).use { input -> outputStream().use { input.copyTo(it) } } }
    /**
     * Opens the book, closes its publication at once and keeps only the positions list.
     */
    private fun positions(file: File) = runBlocking { service.open(file).also { it.publication.close() }.positions }

    @Test
    fun positionCacheIsReusedUntilTheFileChanges() {
        val file = asset("books/luz-en-el-camino.epub", File(app.filesDir, "books/luz.epub"))
        val computed = positions(file)
        // After a single open, exactly one cache file exists; single() fails otherwise.
        val cache = File(app.cacheDir, "reading-positions").listFiles()!!.single()
        assertEquals(computed, positions(file))
        cache.writeText("[]")
        // The cache file now holds an empty JSON array. An empty result proves the second open
        // read the cache instead of recomputing.
        assertEquals(emptyList<Locator>(), positions(file))
        // An edited file gets a new entry; entries older than a week go.
        cache.setLastModified(System.currentTimeMillis() - 8 * 24 * 3_600_000L)
        // Moving the book's modification time back a minute makes the next open use a new cache
        // entry and recompute.
        file.setLastModified(file.lastModified() - 60_000)
        assertEquals(computed, positions(file))
        assertFalse(cache.exists())
        // In "reading-v2" the name and length alone are the key.
        val kept = asset("books/luz-en-el-camino.epub", File(app.filesDir, "reading-v2/luz.epub"))
        positions(kept)
        // The entry name is the file name and byte length. Writing an empty list into it lets the
        // next assertion show which entry was read.
        File(app.cacheDir, "reading-positions/luz.epub-${kept.length()}.json").writeText("[]")
        kept.setLastModified(kept.lastModified() - 60_000)
        // Even with the modification time changed, the same entry is read, so the result is the
        // empty list written above.
        assertEquals(emptyList<Locator>(), positions(kept))
    }

    @Test
    fun searchGivesContextPositionsAndAtMost200Results() = runBlocking {
        val epub = service.open(asset("books/luz-en-el-camino.epub", File(app.filesDir, "luz.epub")))
        // The uppercase query matches lowercase text, and single() asserts exactly one match in
        // the book.
        val pan = service.search(epub, "PAN", isPdf = false).single()
        // Compares the highlight, the lengths of the text before and after it, and its position.
        assertEquals(listOf("pan", "45", "75", "2"), listOf(pan.text.highlight, "${pan.text.before!!.length}", "${pan.text.after!!.length}", "${pan.locations.position}"))
        // One resource with 300 matches comes in one batch, trimmed to 200.
        val big = File(app.filesDir, "big.epub")
        // Copies every entry of the book into a new zip, replacing cap2.xhtml's bytes with one
        // paragraph of 300 "Luz " words.
        ZipOutputStream(big.outputStream()).use { zip ->
            ZipInputStream(app.assets.open("books/luz-en-el-camino.epub")).use { source ->
                generateSequence { source.nextEntry }.forEach { entry ->
                    zip.putNextEntry(ZipEntry(entry.name))
                    // readBytes reads the current zip entry only, so every other resource is
                    // copied unchanged.
                    zip.write(if (entry.name.endsWith("cap2.xhtml")) "<html><body><p>${"Luz ".repeat(300)}</p></body></html>".toByteArray() else source.readBytes())
                }
            }
        }
        // Three hundred matches in one resource come back as exactly 200 results.
        assertEquals(200, service.search(service.open(big), "luz", isPdf = false).size)
        // PDF: each match sits at its page's position, with up to 45 characters before and 75 after.
        val pdf = service.open(asset("books/guia-breve-de-estudio.pdf", File(app.filesDir, "guia.pdf")))
        val semana = service.search(pdf, "SEMANA", isPdf = true)
        // Stripping each result's text leaves the locators of the first and third pages, so
        // matches carry their page's position.
        assertEquals(listOf(pdf.positions[0], pdf.positions[2]), semana.map { it.copy(text = Locator.Text()) })
        semana.forEach { result ->
            assertEquals("semana", result.text.highlight)
            assertTrue(result.text.before!!.length <= 45 && result.text.after!!.length <= 75)
            // The trimmed context before the match, followed by " semana", must appear in that
            // page's extracted text.
            assertTrue(service.pdfText(pdf.file, result.locations.position!!).contains(result.text.before!!.trim() + " semana"))
        }
        // A query of only a space returns no results.
        assertEquals(emptyList<Locator>(), service.search(pdf, " ", isPdf = true))
    }

    @Test
    fun epubResourceStartIsTheFirstPositionOfTheResource() {
        val positions = positions(asset("books/luz-en-el-camino.epub", File(app.filesDir, "luz.epub")))
        // A locator inside resource 1 with a fragment, progression .6 and a highlight.
        val inside = positions[1].copy(href = Url("${positions[1].href}#p3"), locations = positions[1].locations.copy(progression = .6, fragments = listOf("p3")), text = Locator.Text(highlight = "mesa"))
        // The start is positions[1] with progression 0.0. Neither the fragment nor the highlight
        // is carried over.
        assertEquals(positions[1].copy(locations = positions[1].locations.copy(progression = 0.0)), epubResourceStart(inside, positions))
        val unknown = inside.copy(href = Url("OEBPS/otro.xhtml#x"))
        // For an href that no position has, the result is that href without its fragment, at
        // progression 0.0.
        assertEquals(Url("OEBPS/otro.xhtml") to 0.0, epubResourceStart(unknown, positions).let { it.href to it.locations.progression })
    }

    @Test
    fun percentRunsFromFirstToLastPage() {
        // With 5 pages, page 1 gives 0, page 3 gives 50 and page 5 gives 100, consistent with
        // (page − 1) / (total − 1) × 100. One page gives 100, and 0 and 9 are clamped to 0 and
        // 100.
        assertEquals(listOf(0.0, 50.0, 100.0, 100.0, 0.0, 100.0), listOf(ReadingRules.percent(1, 5), ReadingRules.percent(3, 5), ReadingRules.percent(5, 5), ReadingRules.percent(1, 1), ReadingRules.percent(0, 5), ReadingRules.percent(9, 5)))
    }

    @Test
    fun annotationsKeepTheirKindAndIdAndDeleteByThem() = runBlocking {
        // initialize runs before the session is read, so the user id below belongs to the current
        // session.
        val repository = app.repository.apply { initialize() }
        val user = repository.session.first().userId
        listOf("bookmark", "highlight", "note").forEach { kind ->
            repository.saveAnnotation(Annotation("id-$kind", user, "luz-en-el-camino", kind, "{}", 1, selectedText = "texto", note = "nota"))
        }
        // A kind outside bookmark, highlight and note makes saveAnnotation fail.
        assertTrue(runCatching { repository.saveAnnotation(Annotation("id-x", user, "luz-en-el-camino", "underline", "{}", 1)) }.isFailure)
        val saved = repository.library.first().annotations
        assertEquals(setOf("id-bookmark" to "bookmark", "id-highlight" to "highlight", "id-note" to "note"), saved.map { it.id to it.kind }.toSet())
        // The delete is given the saved object; only that id leaves the library, and the other two
        // stay.
        repository.deleteAnnotation(saved.first { it.kind == "highlight" })
        assertEquals(setOf("id-bookmark", "id-note"), repository.library.first().annotations.map { it.id }.toSet())
    }
}
