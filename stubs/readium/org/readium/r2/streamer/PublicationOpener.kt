// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.streamer

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.streamer.parser.DefaultPublicationParser

/** Opens an asset into a Publication with the parser. */
class PublicationOpener(private val parser: DefaultPublicationParser) {
    /** No content protection is handled here, so the user is never asked anything whatever allowUserInteraction says. */
    suspend fun open(asset: Asset, allowUserInteraction: Boolean): Try<Publication, Exception> = try {
        Try.Success(parser.parse(asset))
    } catch (error: Exception) {
        Try.Failure(error)
    }
}
