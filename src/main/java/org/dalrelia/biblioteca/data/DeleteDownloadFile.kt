/*
 * Deletes a download's file from disk, skipping records with an empty path.
 */
package org.dalrelia.biblioteca.data

import java.io.File

import org.dalrelia.biblioteca.data.local.DownloadEntity

internal fun deleteDownloadFile(download: DownloadEntity) {
    if (download.path.isNotEmpty()) File(download.path).delete()
}
