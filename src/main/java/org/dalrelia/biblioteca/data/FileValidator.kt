package org.dalrelia.biblioteca.data

import java.io.File
import java.security.MessageDigest

/**
 * Checks a book file before it is kept: the format's magic bytes (EPUB is a zip, PDF starts with
 * %PDF) and, when the book has one, its SHA-256. A mismatch throws with a message for the reader.
 */
object FileValidator {
    fun validate(file: File, format: String, sha256: String) {
        val magic = if (format.equals("PDF", ignoreCase = true)) "%PDF" else "PK\u0003\u0004"
        val head = ByteArray(4).also { bytes -> file.inputStream().use { it.read(bytes) } }
        require(head.contentEquals(magic.toByteArray(Charsets.ISO_8859_1))) { "El archivo no es un ${format.uppercase()} válido" }
        if (sha256.isBlank()) return
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(32 * 1024)
            var size = input.read(buffer)
            while (size != -1) { digest.update(buffer, 0, size); size = input.read(buffer) }
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        require(actual.equals(sha256, ignoreCase = true)) { "El archivo está dañado o no coincide con el original" }
    }
}
