// Stand-in for the Readium toolkit's PDF adapter (not the real library), written for this app: only the members
// the app calls.
package org.readium.adapter.pdfium.navigator

import android.widget.TextView
import org.readium.r2.navigator.preferences.Axis
import org.readium.r2.navigator.preferences.Fit

/**
 * Settings of the PDF view. The stand-in shows each page's text, so fit and scroll axis have no
 * effect on it; pageSpacing sets the space around the page text, in dp.
 */
data class PdfiumPreferences(
    val fit: Fit? = null,
    val pageSpacing: Double? = null,
    val scrollAxis: Axis? = null
)

/** Lays out the PDF page text by the preferences. */
class PdfiumEngineProvider {
    internal fun apply(view: TextView, preferences: PdfiumPreferences) {
        val spacing = ((preferences.pageSpacing ?: 12.0) * view.resources.displayMetrics.density).toInt()
        view.setPadding(spacing, spacing, spacing, spacing)
    }
}
