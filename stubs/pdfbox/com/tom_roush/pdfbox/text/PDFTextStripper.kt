// Stand-in for PdfBox-Android (not the real library), written for this app: only the members the app calls,
// handing on to Apache PDFBox.
package com.tom_roush.pdfbox.text

import com.tom_roush.pdfbox.pdmodel.PDDocument

/** Extracts the text of pages startPage..endPage (1-based) with Apache PDFBox's stripper. */
class PDFTextStripper {
    private val stripper = org.apache.pdfbox.text.PDFTextStripper()
    var startPage: Int
        get() = stripper.startPage
        set(value) { stripper.startPage = value }
    var endPage: Int
        get() = stripper.endPage
        set(value) { stripper.endPage = value }
    var sortByPosition: Boolean
        get() = stripper.sortByPosition
        set(value) { stripper.sortByPosition = value }

    fun getText(document: PDDocument): String = stripper.getText(document.document)
}
