// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
// The PDF navigator shows the text of the current page, read with PDFBox; see TextNavigatorFragment.
package org.readium.r2.navigator.pdf

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.readium.adapter.pdfium.navigator.PdfiumEngineProvider
import org.readium.adapter.pdfium.navigator.PdfiumPreferences
import org.readium.r2.navigator.TextNavigatorFragment
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class PdfNavigatorFactory(private val publication: Publication, private val engine: PdfiumEngineProvider) {
    fun createFragmentFactory(initialLocator: Locator?, initialPreferences: PdfiumPreferences = PdfiumPreferences()): FragmentFactory =
        object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == PdfNavigatorFragment::class.java.name) PdfNavigatorFragment(publication, initialLocator, initialPreferences, engine)
                else super.instantiate(classLoader, className)
        }
}

class PdfNavigatorFragment internal constructor(
    publication: Publication,
    initialLocator: Locator?,
    private var preferences: PdfiumPreferences,
    private val engine: PdfiumEngineProvider
) : TextNavigatorFragment(publication, initialLocator, null) {

    fun submitPreferences(preferences: PdfiumPreferences) {
        this.preferences = preferences
        applyPreferences()
    }

    override fun applyPreferences(view: TextView) = engine.apply(view, preferences)
}
