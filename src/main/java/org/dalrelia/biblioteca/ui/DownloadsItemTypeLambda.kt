/*
 * Turns a per-download content-type function into an index-based one by looking up items[index].
 */
package org.dalrelia.biblioteca.ui

import org.dalrelia.biblioteca.domain.DownloadInfo

class DownloadsItemTypeLambda(
    private val contentType: (DownloadInfo) -> Any?,
    private val items: List<DownloadInfo>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
