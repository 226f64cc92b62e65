package org.dalrelia.biblioteca.data

import java.io.File

import org.dalrelia.biblioteca.data.local.DownloadEntity

private fun deleteDownloadFile(download: DownloadEntity) {
    // delete() returns false instead of throwing, so a missing file goes unnoticed.
    File(download.path).delete()
}
