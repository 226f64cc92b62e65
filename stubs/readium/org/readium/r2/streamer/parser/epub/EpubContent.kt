// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.streamer.parser.epub

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.search.SearchIterator
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import java.net.URI
import java.text.Normalizer
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** The text of an EPUB's XHTML resources, its positions and its text search. The zip stays open until close. */
internal class EpubContent(private val zip: ZipFile, private val readingOrder: List<Link>, private val toc: List<Link>) : Publication.Content {
    private val texts = ConcurrentHashMap<Url, String>()

    private fun text(link: Link): String = texts.getOrPut(link.href.url()) {
        zip.getEntry(URI(link.href.toString()).path)?.let { entry -> zip.getInputStream(entry).use { xhtmlText(it.readBytes().toString(Charsets.UTF_8)) } }.orEmpty()
    }

    // Start offsets of a resource's positions: one per 1024 characters, each moved on to the next white
    // space so that no word is cut.
    private fun starts(text: String): List<Int> = (0 until max(1, ceil(text.length / 1024.0).toInt())).map { k ->
        if (k == 0) 0 else text.indexOfAny(charArrayOf(' ', '\n'), k * 1024).let { if (it < 0) text.length else it }
    }.distinct()

    override fun positions(): List<Locator> {
        val titles = toc.flatten().reversed().associate { it.href.url().removeFragment() to it.title }
        val counts = readingOrder.map { it to starts(text(it)).size }
        val total = counts.sumOf { it.second }
        var position = 0
        return counts.flatMap { (link, count) ->
            (0 until count).map { k ->
                position++
                Locator(
                    link.href.url(), link.mediaType ?: MediaType.XHTML, titles[link.href.url()],
                    Locator.Locations(progression = k.toDouble() / count, position = position, totalProgression = (position - 1).toDouble() / total)
                )
            }
        }
    }

    // The position's part of its resource text, picked by its progression.
    override fun text(position: Locator): String {
        val link = readingOrder.firstOrNull { it.href.url() == position.href.removeFragment() } ?: return ""
        val text = text(link)
        val starts = starts(text)
        val k = ((position.locations.progression ?: 0.0) * starts.size + 1e-6).toInt().coerceIn(starts.indices)
        return text.substring(starts[k], starts.getOrElse(k + 1) { text.length }).trim()
    }

    override fun search(publication: Publication, query: String): SearchIterator = object : SearchIterator {
        private val needle = fold(query).first
        private var next = 0

        override suspend fun next(): Try<LocatorCollection?, Exception> {
            while (next < readingOrder.size) {
                val found = find(publication, readingOrder[next++], needle)
                if (found.isNotEmpty()) return Try.Success(LocatorCollection(found))
            }
            return Try.Success(null)
        }

        override fun close() { next = readingOrder.size }
    }

    // Each match is located at the position holding it, with its progression in the resource and up to 45
    // characters before and 75 after it.
    private fun find(publication: Publication, link: Link, needle: String): List<Locator> {
        val text = text(link)
        val (folded, offsets) = fold(text)
        val positions = publication.positionList.filter { it.href == link.href.url() }
        val starts = starts(text)
        val results = mutableListOf<Locator>()
        var index = if (needle.isEmpty()) -1 else folded.indexOf(needle)
        while (index >= 0) {
            val start = offsets[index]
            val end = offsets[index + needle.length - 1] + 1
            val base = positions[starts.indexOfLast { it <= start }]
            results += base.copy(
                locations = base.locations.copy(progression = start.toDouble() / text.length),
                text = Locator.Text(text.substring(max(0, start - 45), start), text.substring(start, end), text.substring(end, min(text.length, end + 75)))
            )
            index = folded.indexOf(needle, index + needle.length)
        }
        return results
    }

    override fun close() = zip.close()

    private fun List<Link>.flatten(): List<Link> = flatMap { listOf(it) + it.children.flatten() }

    companion object {
        /** Lower case without accents, with the offset in the original text of each folded character. */
        fun fold(text: String): Pair<String, IntArray> {
            val folded = StringBuilder()
            val offsets = ArrayList<Int>()
            text.forEachIndexed { i, c ->
                Normalizer.normalize(c.toString(), Normalizer.Form.NFD).filter { Character.getType(it) != Character.NON_SPACING_MARK.toInt() }
                    .lowercase().forEach { folded.append(it); offsets += i }
            }
            return folded.toString() to offsets.toIntArray()
        }

        private val entities = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00A0")

        /** Plain text of an XHTML document: one line per block, head, scripts and styles left out. */
        fun xhtmlText(html: String): String = html
            .replace(Regex("(?is)<(head|script|style)\\b.*?</\\1\\s*>"), " ")
            .replace(Regex("\\s+"), " ")
            .replace(Regex("(?i)<(br|/p|/div|/h[1-6]|/li|/tr|/blockquote|/section|/figure|/dt|/dd)\\b[^>]*>"), "\n")
            .replace(Regex("<[^>]*>"), "")
            .replace(Regex("&(#[xX][0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);")) { match ->
                val name = match.groupValues[1]
                when {
                    name.startsWith("#x", ignoreCase = true) -> String(Character.toChars(name.drop(2).toInt(16)))
                    name.startsWith("#") -> String(Character.toChars(name.drop(1).toInt()))
                    else -> entities[name] ?: match.value
                }
            }
            .lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
    }
}
