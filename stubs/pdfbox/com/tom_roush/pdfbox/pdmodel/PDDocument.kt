// Stand-in for PdfBox-Android (not the real library), written for this app: only the members the app calls,
// handing on to Apache PDFBox.
package com.tom_roush.pdfbox.pdmodel

import java.io.Closeable
import java.io.File

/** A loaded PDF; the Apache PDFBox document does the work. */
class PDDocument private constructor(internal val document: org.apache.pdfbox.pdmodel.PDDocument) : Closeable {
    val numberOfPages: Int get() = document.numberOfPages

    override fun close() = document.close()

    companion object {
        @JvmStatic
        fun load(file: File) = PDDocument(org.apache.pdfbox.pdmodel.PDDocument.load(file))
    }
}
