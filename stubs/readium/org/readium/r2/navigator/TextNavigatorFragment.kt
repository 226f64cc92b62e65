// Stand-in for the Readium toolkit (not the real library), written for this app: the shared part of its EPUB and
// PDF navigators. It shows the text of the current position in a scrollable TextView: no web view, no rendering.
package org.readium.r2.navigator

import android.graphics.PointF
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.ActionMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions
import kotlin.math.max
import kotlin.math.min

abstract class TextNavigatorFragment internal constructor(
    private val publication: Publication,
    initialLocator: Locator?,
    private val selectionCallback: ActionMode.Callback?
) : Fragment(), VisualNavigator, SelectableNavigator, DecorableNavigator {
    // Until the positions are read, the start of the first resource stands for the current location.
    private val locator = MutableStateFlow(initialLocator ?: publication.locatorFromLink(publication.readingOrder.first())!!)
    override val currentLocator: StateFlow<Locator> get() = locator
    private val listeners = mutableListOf<InputListener>()
    private val decorations = mutableMapOf<String, List<Decoration>>()
    private var textView: TextView? = null
    private var shown: Locator? = null
    private var shownText = ""
    private var index = -1
    private var move: Job? = null

    override val publicationView: View get() = requireView()

    /** Applies the current preferences to the text view. */
    protected abstract fun applyPreferences(view: TextView)

    protected fun applyPreferences() { textView?.let(::applyPreferences) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val text = TextView(context).apply {
            textSize = 18f
            setTextIsSelectable(true)
            selectionCallback?.let { customSelectionActionModeCallback = it }
        }
        // Single taps go to the input listeners; the touch is still the TextView's, so selection keeps working.
        val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean = TapEvent(PointF(e.x, e.y)).let { event -> listeners.any { it.onTap(event) } }
        })
        text.setOnTouchListener { _, event -> taps.onTouchEvent(event); false }
        textView = text
        applyPreferences(text)
        return ScrollView(context).apply { isFillViewport = true; addView(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        go(locator.value)
    }

    override fun onDestroyView() {
        textView = null
        super.onDestroyView()
    }

    override fun go(locator: Locator, animated: Boolean): Boolean {
        move?.cancel()
        move = lifecycleScope.launch {
            val positions = withContext(Dispatchers.IO) { publication.positions() }
            val target = resolve(locator, positions)
            show(positions.indexOf(target), target)
        }
        return true
    }

    override fun goForward(animated: Boolean): Boolean = step(1)

    override fun goBackward(animated: Boolean): Boolean = step(-1)

    private fun step(delta: Int): Boolean {
        val positions = publication.positionList
        val target = positions.getOrNull(index + delta) ?: return false
        move?.cancel()
        move = lifecycleScope.launch { show(index + delta, target) }
        return true
    }

    /**
     * The position holding the locator: same resource and position number, else the last position
     * of the resource starting at or before its progression. A PDF "page=N" fragment stands for
     * position N.
     */
    private fun resolve(locator: Locator, positions: List<Locator>): Locator {
        val href = locator.href.removeFragment()
        val number = locator.locations.position ?: locator.locations.fragments.firstNotNullOfOrNull { it.removePrefix("page=").toIntOrNull() }
        val resource = positions.filter { it.href.removeFragment() == href }
        return resource.firstOrNull { number != null && it.locations.position == number }
            ?: resource.lastOrNull { (it.locations.progression ?: 0.0) <= (locator.locations.progression ?: 0.0) }
            ?: positions.firstOrNull() ?: locator
    }

    private suspend fun show(position: Int, target: Locator) {
        val text = withContext(Dispatchers.IO) { publication.content.text(target) }
        index = position
        shown = target
        shownText = text
        render()
        (textView?.parent as? ScrollView)?.scrollTo(0, 0)
        locator.value = target
    }

    // Highlights the decorations of the shown position where their text is found: after their "before"
    // context when it matches, else at the first occurrence.
    private fun render() {
        val view = textView ?: return
        val position = shown ?: return
        val spanned = SpannableString(shownText)
        decorations.values.flatten().filter {
            it.locator.href.removeFragment() == position.href.removeFragment() &&
                (it.locator.locations.position == null || it.locator.locations.position == position.locations.position)
        }.forEach { decoration ->
            val highlight = decoration.locator.text.highlight?.takeIf { it.isNotEmpty() } ?: return@forEach
            val before = decoration.locator.text.before.orEmpty().takeLast(30)
            val start = shownText.indexOf(before + highlight).takeIf { before.isNotEmpty() && it >= 0 }?.plus(before.length)
                ?: shownText.indexOf(highlight).takeIf { it >= 0 } ?: return@forEach
            val color = when (val style = decoration.style) { is Decoration.Style.Highlight -> style.tint }
            spanned.setSpan(BackgroundColorSpan(color), start, start + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spanned
    }

    override suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        this.decorations[group] = decorations
        render()
    }

    /** The selected text of the view, with up to 80 characters of context on each side, at the shown position. */
    override suspend fun currentSelection(): Selection? {
        val view = textView ?: return null
        val start = view.selectionStart
        val end = view.selectionEnd
        if (start < 0 || start >= end) return null
        val text = view.text.toString()
        val at = shown ?: locator.value
        return Selection(at.copy(text = Locator.Text(text.substring(max(0, start - 80), start), text.substring(start, end), text.substring(end, min(text.length, end + 80)))))
    }

    override fun addInputListener(listener: InputListener) {
        listeners += listener
    }
}
