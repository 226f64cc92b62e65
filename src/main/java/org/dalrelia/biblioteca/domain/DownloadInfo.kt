/*
 * Per-book download status, with percent starting at zero and error empty.
 */
package org.dalrelia.biblioteca.domain

data class DownloadInfo(val bookId: String, val state: String, val percent: Int = 0, val error: String = "")
