/*
 * Gives every lazy-list item the same null content type.
 */
package org.dalrelia.biblioteca.ui

object DownloadsItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
