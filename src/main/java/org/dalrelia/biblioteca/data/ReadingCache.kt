/*
 * Caches downloaded books in one folder, named by a SHA-256 of the book's id, checksum and publish
 * date, so a changed book gets a new file. One mutex serializes clearing and lookup. A cached file
 * is reused only if it still validates; otherwise the caller's callback writes a temporary file,
 * which is validated, moved into place, and followed by trimming.
 */
package org.dalrelia.biblioteca.data

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.dalrelia.biblioteca.domain.Book

class ReadingCache(
    private val folder: File
) {
    private val mutex = Mutex()

    suspend fun clear(): Unit = mutex.withLock { folder.listFiles()?.forEach { it.delete() } }

    suspend fun get(book: Book, write: suspend (File) -> Unit): File = mutex.withLock {
        folder.mkdirs()
        val id = MessageDigest.getInstance("SHA-256")
            .digest("${book.id}:${book.sha256}:${book.publishedAt}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val file = File(folder, "$id.${book.format.lowercase()}")
        if (file.isFile && runCatching { FileValidator.validate(file, book.format, book.sha256) }.isSuccess) {
            // Touching the modification time marks the book as recently used, which trim uses to
            // rank files.
            file.setLastModified(System.currentTimeMillis())
            return@withLock file
        }
        if (file.isFile) file.delete()
        val temp = File(folder, "$id.part")
        try {
            write(temp)
            FileValidator.validate(temp, book.format, book.sha256)
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            trim(file)
        } catch (cause: Throwable) {
            temp.delete(); throw cause
        }
        temp.delete()
        file
    }

    // Keeps the most recently used books within the size cap and drops any older than a week.
    private fun trim(current: File) {
        val max = 300L * 1024 * 1024
        val week = 7L * 24 * 60 * 60 * 1000
        var size = current.length()
        folder.listFiles().orEmpty().filter { it.isFile && it.extension in listOf("epub", "pdf") }
            .sortedByDescending { it.lastModified() }.forEach { if (it != current) {
                // Sizes accumulate newest first from the current file, so once the total passes
                // 314,572,800 bytes every older file goes; the current file is skipped.
                size += it.length(); if (size > max || it.lastModified() < System.currentTimeMillis() - week) it.delete()
            } }
    }
}
