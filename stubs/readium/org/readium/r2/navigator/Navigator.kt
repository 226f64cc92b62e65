// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.navigator

import android.view.View
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.shared.publication.Locator

/** A navigator shown in a view: it reports where the reader is and moves on request. */
interface VisualNavigator {
    val publicationView: View
    val currentLocator: StateFlow<Locator>
    /** Shows the position holding the locator; true when the move was started. */
    fun go(locator: Locator, animated: Boolean = false): Boolean
    /** Next position; false at the end. */
    fun goForward(animated: Boolean = false): Boolean
    /** Previous position; false at the start. */
    fun goBackward(animated: Boolean = false): Boolean
    fun addInputListener(listener: InputListener)
}

/** The text the user selected, located in the publication. */
class Selection(val locator: Locator)

interface SelectableNavigator {
    suspend fun currentSelection(): Selection?
}

/** A mark drawn over the text at a locator; a highlight's tint is an ARGB colour. */
data class Decoration(val id: String, val locator: Locator, val style: Style) {
    sealed interface Style {
        data class Highlight(val tint: Int) : Style
    }
}

interface DecorableNavigator {
    /** Replaces the decorations of the group. */
    suspend fun applyDecorations(decorations: List<Decoration>, group: String)
}
