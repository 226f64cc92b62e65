// Stand-in for PdfBox-Android (not the real library), written for this app: only the members the app calls,
// handing on to Apache PDFBox.
package com.tom_roush.pdfbox.android

import android.content.Context

object PDFBoxResourceLoader {
    /**
     * The Android port needs the app's assets to find its glyph lists and fonts. Apache PDFBox reads
     * them from its own jar on the class path, so there is nothing to load here.
     */
    @JvmStatic
    fun init(context: Context) = Unit
}
