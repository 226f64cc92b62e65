package org.dalrelia.biblioteca

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import java.time.LocalTime
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.data.Engagement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-xhdpi")
class ScratchEngagementCheck {
    @get:Rule val compose = createEmptyComposeRule()

    private var current: androidx.test.core.app.ActivityScenario<org.dalrelia.biblioteca.ui.MainActivity>? = null
    private fun go(route: String): androidx.test.core.app.ActivityScenario<org.dalrelia.biblioteca.ui.MainActivity> {
        val s = current ?: Screens.main("").also { current = it }
        compose.waitForIdle()
        s.onActivity { a -> android.app.Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(a, Intent().putExtra("destination", route)) }
        compose.waitForIdle()
        return s
    }

    private fun waitText(t: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun notifications() {
        val s = go("notifications")
        waitText("Permitir notificaciones")
        s.png(compose, "scratch-notifications")
        compose.onNodeWithText("Devocional diario").assertExists()
        // toggle the daily switch via its row's switch: click the text's sibling is hard; use prefs through toggle
        val e = Engagement(Screens.app)
        assertFalse(e.enabled("daily"))
        shadowOf(Screens.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(e.canNotify())
        assertTrue(e.quiet(LocalTime.of(23, 0))); assertFalse(e.quiet(LocalTime.of(12, 0)))
        assertTrue(e.notify("daily", "t1", "Hola", "Cuerpo", "devotionals"))
        val nm = Screens.app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(nm).allNotifications
        assertEquals(1, posted.size)
        val intent = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals("devotionals", intent.getStringExtra("destination"))
        val s2 = go(intent.getStringExtra("destination")!!)
        waitText("Anteriores")
        s2.png(compose, "scratch-from-notification")
    }

    @Test fun worker() {
        go("home")
        val e = Engagement(Screens.app)
        shadowOf(Screens.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        println("NOW " + java.time.LocalTime.now() + " quiet=" + e.quiet(java.time.LocalTime.now()))
        e.prefs.edit().putString("quietFrom", "00:00").putString("quietUntil", "00:00").putBoolean("institutional", true).putLong("noticesChecked", System.currentTimeMillis())
            .putString("notices", com.google.gson.Gson().toJson(listOf(org.dalrelia.biblioteca.domain.InstitutionalNotice("n1", "Aviso", "Cuerpo del aviso", "plans")))).apply()
        println("BG can=" + java.util.concurrent.Executors.newSingleThreadExecutor().submit<String> { "" + e.canNotify() + " " + androidx.core.app.NotificationManagerCompat.from(Screens.app).areNotificationsEnabled() + " " + androidx.core.content.ContextCompat.checkSelfPermission(Screens.app, Manifest.permission.POST_NOTIFICATIONS) }.get())
        println("PRE can=" + e.canNotify() + " saved=" + e.savedNotices() + " elig=" + e.savedNotices().map { e.eligible(it) })
        val request = androidx.work.OneTimeWorkRequestBuilder<org.dalrelia.biblioteca.data.ReminderWorker>().build()
        WorkManager.getInstance(Screens.app).enqueue(request)
        val nm = Screens.app.getSystemService(NotificationManager::class.java)
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(nm).allNotifications.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(200); shadowOf(android.os.Looper.getMainLooper()).idle() }
        println("WORKER " + WorkManager.getInstance(Screens.app).getWorkInfoById(request.id).get()?.state + " " + shadowOf(nm).allNotifications.map { it.extras.getString("android.title") })
        println("POST sent=" + e.selected("noticesSent") + " editorial=" + e.text("editorialSent") + " notices=" + e.text("notices") + " infos=" + WorkManager.getInstance(Screens.app).getWorkInfoById(request.id).get())
        assertEquals(1, shadowOf(nm).allNotifications.size)
        assertTrue("n1" in e.selected("noticesSent"))
    }

    @Test fun toggleSchedules() {
        val s = go("notifications")
        waitText("Devocional diario")
        compose.onNodeWithTag("notifications-list").performScrollToNode(hasText("Desactivar todos los avisos"))
        compose.onNodeWithText("Desactivar todos los avisos").performClick()
        val e = Engagement(Screens.app)
        org.dalrelia.biblioteca.ui.toggleNotification(e, androidx.compose.runtime.mutableIntStateOf(0), "daily", true)
        val infos = WorkManager.getInstance(Screens.app).getWorkInfosForUniqueWork("reminders").get()
        assertEquals(1, infos.size)
    }

    @Test fun devotionalsAndPlan() {
        var s = go("devotionals")
        waitText("Anteriores")
        s.png(compose, "scratch-devotionals")
        compose.onNodeWithText("Luz para el camino").performClick()
        waitText("Me edifica")
        s.png(compose, "scratch-devotional")
        compose.onNodeWithText("Me edifica").performClick()
        compose.waitForIdle(); println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Compartir tarjeta del versículo").performClick()
        compose.waitUntil(10_000) { shadowOf(Screens.app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val chooser = shadowOf(Screens.app).nextStartedActivity
        println("CHOOSER " + chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.extras?.keySet())
        compose.onNodeWithText("Copiar para compartir").performClick()
        println("COPY " + shadowOf(Screens.app).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT))
        s = go("plans")
        waitText("Empezar ahora")
        compose.onNodeWithText("Empezar ahora").performClick()
        waitText("0 de")
        compose.onAllNodesWithText("Completada").onFirst().performClick()
        waitText("1 de")
        s.png(compose, "scratch-plan")
        compose.onAllNodesWithText("Leer").onFirst().performClick()
        waitText("Me edifica")
        s.png(compose, "scratch-plan-devotional")
    }

    @Test fun account() {
        var s = go("profile")
        waitText("Ajustes")
        s.png(compose, "scratch-profile")
        for ((button, expect) in listOf("Notificaciones" to "Horario de silencio", "Plan de lectura" to "Inicia un itinerario", "Almacenamiento" to "Copias temporales", "Ayuda" to "Ayuda y contacto")) {
            s = go("profile")
            waitText("Ajustes")
            compose.onNodeWithText(button).performClick()
            waitText(expect)
            s.png(compose, "scratch-from-profile-$button")
        }
        s = go("recovery")
        waitText("Recuperar contraseña")
        s.png(compose, "scratch-recovery")
        s = go("about")
        waitText("Legal y privacidad")
        s.png(compose, "scratch-about")
        s = go("help")
        waitText("Ayuda y contacto")
        s.png(compose, "scratch-help")
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]
}
