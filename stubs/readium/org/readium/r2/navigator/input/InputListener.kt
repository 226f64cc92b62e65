// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.navigator.input

import android.graphics.PointF

/** A single tap, at a point of the navigator's view. */
data class TapEvent(val point: PointF)

interface InputListener {
    /** True when the tap was handled, so later listeners do not get it. */
    fun onTap(event: TapEvent): Boolean = false
}
