/*
 * Covers devotionals, the reading plan and notification settings through Compose tests under
 * Robolectric, and runs ReminderWorker directly. The UI tests open a route with Screens.main, act
 * on it, then check Engagement preferences, started intents and WorkManager state. The worker
 * tests seed preferences through set and reading progress through the DAO, then call work at
 * chosen local times. Each such call moves the JVM default time zone so that the current instant
 * reads as that time, and @After restores the zone. Assertions compare the titles of posted
 * notifications and the destination extras of their content intents.
 */
package org.dalrelia.biblioteca

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.Gson
import java.io.File
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.dalrelia.biblioteca.Screens.png
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.data.ReminderWorker
import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.ReadingProgressEntity
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.SiteContent
import org.dalrelia.biblioteca.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Milliseconds in one day.
 */
private const val DAY = 86_400_000L
private const val MESA = "la-mesa-compartida"

/** Demo mode: devotionals, the reading plan, notification settings and the reminder worker. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
class EngagementTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = Screens.app
    /**
     * A new Engagement on every access; the device assert below shows that two instances report
     * the same device id.
     */
    private val engagement get() = Engagement(app)
    private val today = "demo-" + SiteContent().today() // DemoContent's id for today's devotional
    /**
     * Captured when the instance is created, before any work call moves the default zone.
     */
    private val zone = TimeZone.getDefault()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val posted get() = notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @After fun restoreZone() = TimeZone.setDefault(zone)

    private fun waitText(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Checks once without waiting, so it only proves absence after something else has already
     * settled the screen.
     */
    private fun absent(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Needs exactly one scrollable node; it brings an item below the fold into view before a
     * click.
     */
    private fun show(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
    /**
     * Booleans and Longs keep their type, and every other value is stored as its string form, so
     * an Int would be saved as text.
     */
    private fun set(vararg values: Pair<String, Any>) = engagement.prefs.edit().apply {
        values.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else if (value is Long) putLong(key, value) else putString(key, "$value") }
    }.apply()
    private fun progress(percent: Double, age: Long, book: String = MESA) = runBlocking {
        // Records the given percent for the current user at position 1, with its update time age
        // milliseconds in the past.
        app.repository.dao.progress(ReadingProgressEntity(app.repository.session.value.userId, book, "", 1, percent, System.currentTimeMillis() - age))
    }

    /**
     * Runs ReminderWorker once with the local clock at [time] (on [day] when within reach, else on today's UTC date when within
     * reach, so that one test's runs share a date): the default zone moves, the instant stays.
     */
    private fun work(time: String, day: DayOfWeek? = null): ListenableWorker.Result {
        val now = LocalDateTime.now(ZoneOffset.UTC)
        val away = { t: LocalDateTime -> Duration.between(now, t).toMinutes() }
        // The same clock time yesterday, today and tomorrow in UTC, sorted by distance from now.
        val options = (-1L..1L).map { now.toLocalDate().plusDays(it).atTime(LocalTime.parse(time)) }.sortedBy { abs(away(it)) }
        // The 18-hour bound keeps the offset inside the ±18:00 range ZoneOffset accepts. It
        // prefers the requested weekday, then today's date, then the nearest option.
        val target = options.firstOrNull { it.dayOfWeek == day && abs(away(it)) < 18 * 60 }
            ?: options.firstOrNull { it.toLocalDate() == now.toLocalDate() && abs(away(it)) < 18 * 60 } ?: options[0]
        // The offset equals the minutes from now to the target. For example, at 12:00 UTC a target
        // of 09:00 today is -180 minutes, giving a -03:00 zone in which the local clock reads
        // 09:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(away(target).toInt() * 60)))
        // Runs every task on the calling thread.
        val direct = Executor(Runnable::run)
        // Empty input data and the default worker factory; the progress and foreground updaters
        // return futures that never complete.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.Default,
            WorkManagerTaskExecutor(direct), Configuration.Builder().build().workerFactory, { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // Blocks until doWork finishes, so its notifications are posted before the caller asserts.
        return runBlocking { ReminderWorker(app, params).doWork() }
    }

    /**
     * Finds the one notification with this title and unwraps the intent held by its PendingIntent.
     */
    private fun opened(title: String): Intent = shadowOf(notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == title }.contentIntent).savedIntent

    @Test
    fun devotionalsShowTodayAndEarlierOnesButNotLaterOnes() {
        val main = Screens.main("devotionals")
        waitText("Anteriores"); waitText("Luz para el camino"); waitText("Descanso verdadero")
        main.png(compose, "engagement-devotionals")
        assertTrue(absent("Mañana de alegría")) // tomorrow's, which would head the earlier ones
        // The earlier devotional sits below the fold, so it is scrolled into view before the
        // click.
        show("Nada me faltará")
        click("Nada me faltará")
        waitText("Jehová es mi pastor")
    }

    @Test
    fun aDevotionalIsMarkedReadLikedSharedAsTextAndAsACard() {
        val main = Screens.main("devotional/$today")
        waitText("Lámpara es á mis pies"); waitText("No hace falta ver todo el trayecto"); waitText("Señor, guía mis pasos")
        main.png(compose, "engagement-devotional")
        // Opening the devotional adds its id to "read_devotionals".
        compose.waitUntil(20_000) { today in engagement.selected("read_devotionals") }
        // Where a server turns registration on, a guest can't react; demo mode has no sign-in.
        assertFalse(engagement.like(AppConfig(registrationEnabled = true), today))
        show("Me edifica"); click("Me edifica")
        waitText("Gracias por tu reacción.")
        assertEquals(setOf(today), engagement.selected("likes"))
        show("Copiar para compartir"); click("Copiar para compartir")
        // Sharing starts a chooser whose EXTRA_INTENT carries the plain-text intent.
        val text = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", text.type)
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.let { it.startsWith("Luz para el camino") && "Salmos 119:105" in it && it.endsWith("Amén.") })
        show("Compartir tarjeta del versículo"); click("Compartir tarjeta del versículo")
        // Waits until the next started activity is a chooser, before reading the card's intent.
        compose.waitUntil(20_000) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val card = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = card.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared as a content URI from the app's own provider authority.
        assertEquals("image/png" to "org.dalrelia.biblioteca.share", card.type to uri.authority)
        val file = File(app.cacheDir, "share-cards/${uri.lastPathSegment}")
        // The card is decoded and must be 1080 pixels wide.
        assertEquals(1080, file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        show("Activar recordatorio diario"); click("Activar recordatorio diario") // offered while the daily reminder is off
        waitText("Horario de silencio")
    }

    @Test
    fun theReadingPlanIsStartedMarkedPausedKeptAndRestarted() {
        var main = Screens.main("plans")
        waitText("Empezar ahora"); click("Empezar ahora")
        waitText("0 de 7 completadas")
        // The id of the plan's first day, which the clicks below mark as done.
        val first = engagement.storedPlan().first().id
        for (count in listOf(1, 0, 1)) { compose.onAllNodesWithText("Completada")[0].performClick(); waitText("$count de 7 completadas") } // done, undone, done
        assertEquals(setOf(first), engagement.selected("planDone"))
        click("Pausar mi plan"); waitText("Retomar mi plan")
        main.png(compose, "engagement-plan")
        main.close()
        // Reopening the screen shows the saved count and the paused state.
        main = Screens.main("plans")
        waitText("1 de 7 completadas"); click("Retomar mi plan"); waitText("Pausar mi plan")
        click("Pausar mi plan")
        show("Reiniciar plan"); click("Reiniciar plan")
        // Cancelling the dialog leaves both the progress and the pause untouched.
        waitText("Se borrará el progreso actual"); click("Cancelar")
        assertEquals(setOf(first) to true, engagement.selected("planDone") to engagement.enabled("planPaused"))
        click("Reiniciar plan"); click("Reiniciar")
        show("completadas"); waitText("0 de 7 completadas"); waitText("Pausar mi plan")
        assertEquals(emptySet<String>() to false, engagement.selected("planDone") to engagement.enabled("planPaused"))
        // The first "Leer" opens the devotional for the plan's verse.
        compose.onAllNodesWithText("Leer")[0].performClick()
        waitText("Me edifica"); waitText(engagement.storedPlan().first().verse)
        main.close()
    }

    @Test
    fun notificationSettingsAskPermissionSaveChoicesAndReschedule() {
        val device = engagement.device()
        // Four notices: one general, one for this device, one that ended one millisecond after the
        // epoch, and one for another device.
        val notices = listOf(InstitutionalNotice("general", "Aviso general"), InstitutionalNotice("equipo", "Aviso equipo", audience = "device", audienceValue = device),
            InstitutionalNotice("vencido", "Aviso vencido", endsAt = 1), InstitutionalNotice("ajeno", "Aviso ajeno", audience = "device", audienceValue = "otro"))
        set("notices" to Gson().toJson(notices), "noticesChecked" to System.currentTimeMillis())
        val main = Screens.main("notifications")
        waitText("Permitir notificaciones")
        main.png(compose, "engagement-notifications")
        click("Permitir notificaciones")
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // The test grants the permission itself and calls onRequestPermissionsResult by hand with
        // the request the activity made.
        main.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(POST_NOTIFICATIONS), request.requestedPermissions.toList())
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        }
        compose.waitUntil(20_000) { absent("Permitir notificaciones") }
        val keys = listOf("daily", "reading", "news", "downloads", "institutional") // the switches in their order
        // Each switch is turned on in screen order, matching the keys list.
        keys.indices.forEach { compose.onAllNodes(isToggleable())[it].performClick().assertIsOn() }
        assertEquals(keys.map { true }, keys.map(engagement::enabled))
        val work = WorkManager.getInstance(app)
        // The single entry of the unique work "reminders".
        val reminders = { work.getWorkInfosForUniqueWork("reminders").get().single() }
        val scheduled = reminders()
        assertEquals(false, scheduled.state.isFinished)
        val list = compose.onNode(hasTestTag("notifications-list"))
        list.performScrollToNode(hasText("Notificaciones permitidas"))
        val from = compose.onAllNodes(hasSetTextAction())[0]
        // A time without a leading zero is refused: a hint appears and nothing is stored.
        from.performTextReplacement("8:30")
        waitText("Usa el formato 08:30")
        assertEquals(false, engagement.prefs.contains("quietFrom"))
        from.performTextReplacement("22:30")
        assertEquals("22:30", engagement.text("quietFrom"))
        assertEquals(scheduled.generation + 1, reminders().generation) // the same work, rescheduled
        list.performScrollToNode(hasText("Desactivar todos los avisos"))
        // Only the general notice and the one for this device are shown.
        assertEquals(listOf(false, false, true, true), listOf("Aviso general", "Aviso equipo", "Aviso vencido", "Aviso ajeno").map(::absent))
        click("Desactivar todos los avisos")
        assertEquals(keys.map { false }, keys.map(engagement::enabled))
        // Turning everything off cancels the scheduled reminder work.
        assertEquals(WorkInfo.State.CANCELLED, reminders().state)
    }

    @Test
    fun theWorkerPostsTheDailyTheNoticeAndTheReadingReminderOnceEachOpeningTheirDestinations() {
        runBlocking { app.repository.initialize() }
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        set("daily" to true, "reading" to true, "institutional" to true, "noticesChecked" to System.currentTimeMillis(),
            "notices" to Gson().toJson(listOf(InstitutionalNotice("n1", "Nuevo horario", "La biblioteca abre a las 9.", "plans"))))
        // A 40% read two days ago leaves MESA unfinished, so a reading reminder is due.
        progress(40.0, 2 * DAY)
        assertEquals(ListenableWorker.Result.success(), work("09:00"))
        // A second run inside the same window posts nothing new.
        work("09:30")
        // Sorted, since the order in which one run posts is not asserted.
        assertEquals(listOf("Nuevo horario", "Tu reflexión de hoy"), posted.sortedBy { it })
        work("19:30")
        // A run at 20:00 adds no second reading reminder.
        work("20:00")
        assertEquals(listOf("Nuevo horario", "Tu lectura te espera", "Tu reflexión de hoy"), posted.sortedBy { it })
        assertEquals(listOf("devotional/$today", "plans", "detail/$MESA"),
            listOf("Tu reflexión de hoy", "Nuevo horario", "Tu lectura te espera").map { opened(it).getStringExtra("destination") })
        // Launching MainActivity with the daily notification's intent lands on today's devotional.
        ActivityScenario.launch<MainActivity>(opened("Tu reflexión de hoy")).use { waitText("Lámpara es á mis pies"); waitText("Me edifica") }
    }

    // The rules the jobs rest on.

    @Test
    fun quietHoursSpanMidnightAndNoticesAreEligibleByDatesAndAudience() {
        fun quiet(vararg times: String) = times.map { engagement.quiet(LocalTime.parse(it)) }
        // The default quiet hours start at 21:00 inclusive and end before 08:00.
        assertEquals(listOf(true, true, false, false, true), quiet("23:00", "07:59", "08:00", "20:59", "21:00")) // 21:00 to 08:00
        set("quietFrom" to "13:00", "quietUntil" to "15:00")
        assertEquals(listOf(false, true, false), quiet("12:59", "13:00", "15:00"))
        set("quietUntil" to "13:00") // equal times: never quiet
        assertEquals(listOf(false, false), quiet("13:00", "03:00"))
        val now = System.currentTimeMillis()
        val device = engagement.device()
        // The device id persists and is the same from a fresh instance.
        assertEquals(device, Engagement(app).device())
        val cases = mapOf(
            InstitutionalNotice("abierto") to true,
            InstitutionalNotice("vigente", startsAt = now - DAY, endsAt = now + DAY) to true,
            InstitutionalNotice("futuro", startsAt = now + DAY) to false,
            InstitutionalNotice("vencido", endsAt = now - DAY) to false,
            InstitutionalNotice("equipo", audience = "device", audienceValue = device) to true,
            InstitutionalNotice("ajeno", audience = "device", audienceValue = "otro") to false)
        // Each notice is checked against the same instant: open-ended, current, future, expired,
        // this device and another device.
        assertEquals(cases.values.toList(), cases.keys.map(engagement::eligible))
    }

    @Test
    fun remindersKeepToTheirWindowQuietHoursPausePermissionAndUnreadOrUnfinishedItems() {
        runBlocking { app.repository.initialize() }
        set("daily" to true, "reading" to true)
        progress(40.0, 2 * DAY)
        work("09:00") // notifications not allowed
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        set("pausedUntil" to System.currentTimeMillis() + DAY)
        // Paused for a day, so this run posts nothing.
        work("09:00")
        set("pausedUntil" to 0L)
        work("21:30") // the reading window inside the default quiet hours
        set("quietFrom" to "00:00", "quietUntil" to "00:00")
        work("07:50"); work("11:10"); work("18:50"); work("22:10") // before and after the 08:00 and 19:00 windows
        // Read 1.5 days ago, more recently than MESA at two days, so this finished book is the
        // latest read.
        progress(99.5, DAY + DAY / 2, "luz-en-el-camino") // the last book read is finished
        work("19:30")
        // Today's devotional counts as read, so the 10:50 run skips it.
        engagement.read(today)
        work("10:50")
        assertEquals(emptyList<String>(), posted)
        engagement.prefs.edit().remove("read_devotionals").apply()
        // Once the read set is removed, the same run posts the daily reminder.
        work("10:50")
        assertEquals(listOf("Tu reflexión de hoy"), posted)
    }

    @Test
    fun oneEditorialNotificationADayTheNewestNoticeFirstAndNewsOnlyOnSaturdays() {
        runBlocking { app.repository.initialize() }
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val now = System.currentTimeMillis()
        val book = runBlocking { app.repository.book(MESA)!! }
        // Published six hours ago, so the book is news.
        runBlocking { app.repository.dao.books(listOf(BookEntity.from(book.copy(publishedAt = now - DAY / 4)))) }
        val notices = listOf(InstitutionalNotice("viejo", "Aviso anterior", startsAt = now - 2 * DAY), InstitutionalNotice("nuevo", "Aviso reciente", startsAt = now - DAY),
            InstitutionalNotice("vencido", "Aviso vencido", endsAt = now - DAY))
        set("institutional" to true, "news" to true, "quietFrom" to "00:00", "quietUntil" to "00:00",
            "noticesChecked" to now, "notices" to Gson().toJson(notices))
        // Two runs on the same Saturday still post only one editorial notification.
        work("10:30", DayOfWeek.SATURDAY); work("11:00", DayOfWeek.SATURDAY)
        assertEquals(listOf("Aviso reciente"), posted) // a notice goes before news, one a day
        set("editorialSent" to "2000-01-01") // the next day
        work("10:30", DayOfWeek.SATURDAY)
        assertEquals(listOf("Aviso reciente", "Aviso anterior"), posted)
        set("editorialSent" to "2000-01-01")
        work("10:30", DayOfWeek.SATURDAY)
        // No "newsSince" is stored, so the book of six hours ago is news. A Saturday is within reach of the zones only from Friday to Sunday.
        val saturday = LocalDate.now().dayOfWeek == DayOfWeek.SATURDAY
        assertEquals(listOf("Aviso reciente", "Aviso anterior") + if (saturday) listOf("Novedades para tu lectura") else emptyList(), posted)
        if (saturday) assertEquals("library", opened("Novedades para tu lectura").getStringExtra("destination"))
    }
}
