// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
// The EPUB navigator shows the text of the current position; see TextNavigatorFragment.
package org.readium.r2.navigator.epub

import android.view.ActionMode
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.readium.r2.navigator.TextNavigatorFragment
import org.readium.r2.navigator.preferences.Theme
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Reading settings. fontSize scales the 18 sp text, lineHeight multiplies the line height and
 * pageMargins scales the 20 dp margins. The plain text view has no publisher styles and always
 * scrolls, so publisherStyles and scroll change nothing.
 */
data class EpubPreferences(
    val fontSize: Double? = null,
    val lineHeight: Double? = null,
    val pageMargins: Double? = null,
    val publisherStyles: Boolean? = null,
    val scroll: Boolean? = null,
    val theme: Theme? = null
)

class EpubNavigatorFactory(private val publication: Publication) {
    fun createFragmentFactory(
        initialLocator: Locator?,
        initialPreferences: EpubPreferences = EpubPreferences(),
        configuration: EpubNavigatorFragment.Configuration = EpubNavigatorFragment.Configuration()
    ): FragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == EpubNavigatorFragment::class.java.name) EpubNavigatorFragment(publication, initialLocator, initialPreferences, configuration)
            else super.instantiate(classLoader, className)
    }
}

class EpubNavigatorFragment internal constructor(
    publication: Publication,
    initialLocator: Locator?,
    private var preferences: EpubPreferences,
    configuration: Configuration
) : TextNavigatorFragment(publication, initialLocator, configuration.selectionActionModeCallback) {

    /** selectionActionModeCallback replaces the text selection menu. */
    data class Configuration(var selectionActionModeCallback: ActionMode.Callback? = null) {
        companion object {
            operator fun invoke(build: Configuration.() -> Unit) = Configuration().apply(build)
        }
    }

    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        applyPreferences()
    }

    override fun applyPreferences(view: TextView) {
        val density = view.resources.displayMetrics.density
        view.textSize = 18f * (preferences.fontSize ?: 1.0).toFloat()
        view.setLineSpacing(0f, (preferences.lineHeight ?: 1.2).toFloat())
        val margin = (20 * density * (preferences.pageMargins ?: 1.0)).toInt()
        view.setPadding(margin, margin, margin, margin)
        val (background, foreground) = when (preferences.theme) {
            Theme.DARK -> 0xFF000000 to 0xFFFEFEFE
            Theme.SEPIA -> 0xFFFAF4E8 to 0xFF121212
            else -> 0xFFFFFFFF to 0xFF121212
        }
        view.setBackgroundColor(background.toInt())
        view.setTextColor(foreground.toInt())
    }
}
