/*
 * Gives tests a launch of the main activity at a chosen route, and a snapshot step. png waits for
 * Compose to settle, then paints the window and any showing Robolectric dialog onto one bitmap,
 * and writes it as a PNG under target/screens.
 */
package org.dalrelia.biblioteca

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.dalrelia.biblioteca.ui.MainActivity
import org.robolectric.shadows.ShadowDialog

/** Test helpers: start MainActivity the way a notification does (the `destination` extra), save PNGs. */
object Screens {
    val app: LavpApp get() = ApplicationProvider.getApplicationContext()

    fun main(route: String = ""): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).putExtra("destination", route))

    /** Draws the activity's window, and a dialog or sheet shown over it, into target/screens/NAME.png. */
    fun <A : Activity> ActivityScenario<A>.png(compose: ComposeTestRule, name: String): File {
        // Lets pending recompositions finish, so the picture shows the settled screen.
        compose.waitForIdle()
        var out = File("target/screens", "$name.png")
        onActivity { activity ->
            val root = activity.window.decorView
            // createBitmap rejects a zero size, so a view that is not laid out yet still gives a
            // 1x1 image.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            // Only the latest dialog, and only while showing, is painted on top of the window on
            // the same canvas.
            Canvas(bitmap).let { canvas -> root.draw(canvas); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.draw(canvas) }
            // The path is relative to the working directory, so the folder is made the first time
            // a picture is saved.
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return out
    }
}
