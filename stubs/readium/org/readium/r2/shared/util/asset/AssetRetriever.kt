// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.util.asset

import android.content.ContentResolver
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import java.io.File
import java.util.zip.ZipFile

/** A local file and the format found in its content. */
class Asset(val file: File, val mediaType: MediaType)

/**
 * Recognises EPUB and PDF files by their content. Only local files are retrieved, so neither the
 * content resolver nor the HTTP client is needed; they are taken for the caller's shape.
 */
class AssetRetriever(contentResolver: ContentResolver, httpClient: DefaultHttpClient) {
    fun retrieve(file: File): Try<Asset, Exception> = try {
        val head = file.inputStream().use { it.readNBytes(5) }.toString(Charsets.ISO_8859_1)
        when {
            head.startsWith("%PDF") -> Try.Success(Asset(file, MediaType.PDF))
            // An EPUB is a zip holding META-INF/container.xml.
            head.startsWith("PK") && ZipFile(file).use { it.getEntry("META-INF/container.xml") != null } ->
                Try.Success(Asset(file, MediaType.EPUB))
            else -> Try.Failure(IllegalArgumentException("Unsupported format: ${file.name}"))
        }
    } catch (error: Exception) {
        Try.Failure(error)
    }
}
