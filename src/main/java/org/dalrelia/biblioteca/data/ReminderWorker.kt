/*
 * Decides on each run which reminder notifications to post, and records what was sent in shared
 * preferences so the devotional, the reading nudge and the editorial message each go out at most
 * once per local date. doWork stops early when notifications are off, paused or in quiet hours. It
 * then may refresh remote content and notices. Next it tries the daily devotional and the evening
 * reading nudge, then one editorial message: an institutional notice, or else a Saturday news
 * digest. The due helper limits each timed kind to a three-hour window, and failures other than
 * cancellation ask for a retry.
 */
package org.dalrelia.biblioteca.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import org.dalrelia.biblioteca.LavpApp

class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val engagement = Engagement(applicationContext)
        // pausedUntil is in epoch millis; a run before that time does nothing but still reports
        // success, so WorkManager does not retry it.
        if (!engagement.canNotify() || engagement.prefs.getLong("pausedUntil", 0) > System.currentTimeMillis()) return Result.success()
        val now = LocalDateTime.now()
        if (engagement.quiet(now.toLocalTime())) return Result.success()
        val repository = (applicationContext as LavpApp).repository
        return try {
            val wantsContent = engagement.enabled("news") || engagement.enabled("institutional")
            // The devotional is wanted only from 08:00 to 11:00, and only if dailySent does not
            // already hold today's ISO date.
            val wantsDaily = engagement.enabled("daily") && due(now, "08:00") && engagement.text("dailySent") != now.toLocalDate().toString()
            // Content counts as stale after 6 * 60 * 60_000 = 21,600,000 ms since the repository's
            // last update.
            val stale = wantsContent && System.currentTimeMillis() - repository.lastUpdated > 6 * 60 * 60_000
            // Refresh when content is stale, or when today's devotional is missing (at most every four hours)
            if (repository.remoteEnabled && (stale || wantsDaily && repository.content.first().daily() == null && System.currentTimeMillis() - engagement.prefs.getLong("dailyAttempt", 0) > 4 * 60 * 60_000)) {
                // The attempt time is saved before refreshing, so even a failed refresh waits four
                // hours before another devotional-driven attempt.
                engagement.prefs.edit().putLong("dailyAttempt", System.currentTimeMillis()).apply()
                // Refresh errors are dropped so the notifications below can use cached content;
                // cancellation is rethrown so the worker stops promptly.
                runCatching { repository.refresh() }.onFailure { if (it is CancellationException) throw it }
            }
            if (wantsContent && System.currentTimeMillis() - engagement.prefs.getLong("noticesChecked", 0) > 4 * 60 * 60_000) {
                val notices = runCatching { repository.notices(engagement.device()) }
                notices.onFailure { if (it is CancellationException) throw it }
                // The notice list is cached as JSON, and the check time moves forward only on
                // success, so a failed fetch is tried again on the next run.
                notices.onSuccess { list -> engagement.prefs.edit().putString("notices", Gson().toJson(list)).putLong("noticesChecked", System.currentTimeMillis()).apply() }
            }
            val todayText = now.toLocalDate().toString()
            val devotional = repository.content.first().daily()
            // dailySent is written only when notify returns true, so a post that fails can be
            // tried again within the same window.
            if (wantsDaily && devotional != null && devotional.id !in engagement.selected("read_devotionals") && engagement.notify("daily", "daily-$todayText", "Tu reflexión de hoy", devotional.title, "devotional/${devotional.id}")) engagement.prefs.edit().putString("dailySent", todayText).apply()
            val library = repository.library.first()
            if (engagement.enabled("reading") && due(now, "19:00") && engagement.text("readingSent") != todayText) {
                val progress = library.progress.maxByOrNull { it.updatedAt }
                // Only the most recently updated book is considered, and only if it is below 99
                // percent and has not been touched since local midnight today.
                if (progress != null && progress.percent < 99 && progress.updatedAt < now.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() && engagement.notify("reading", "reading-$todayText", "Tu lectura te espera", "Continúa donde la dejaste.", "detail/${progress.bookId}")) engagement.prefs.edit().putString("readingSent", todayText).apply()
            }
            if (engagement.text("editorialSent") != todayText) {
                // Takes the eligible, not-yet-sent stored notice with the latest start; sending it
                // uses up the day's single editorial slot.
                val notice = if (engagement.enabled("institutional")) engagement.savedNotices().filter { engagement.eligible(it) && it.id !in engagement.selected("noticesSent") }.maxByOrNull { it.startsAt } else null
                if (notice != null) {
                    if (engagement.notify("institutional", notice.id, notice.title, notice.body, notice.destination)) {
                        engagement.select("noticesSent", notice.id, true)
                        engagement.prefs.edit().putString("editorialSent", todayText).apply()
                    }
                } else if (engagement.enabled("news") && now.dayOfWeek.value == 6 && due(now, "10:00")) {
                    // With no stored value there is no cutoff, so the first run announces the
                    // past week's books.
                    val last = engagement.prefs.getLong("newsSince", 0L)
                    // Books count only if published after the last digest and within the past 7 *
                    // 24 * 60 * 60_000 = 604,800,000 ms; the branch runs on Saturdays, since
                    // dayOfWeek.value 6 is Saturday.
                    val fresh = library.books.filter { it.publishedAt > last && it.publishedAt > System.currentTimeMillis() - 7 * 24 * 60 * 60_000 }
                    // Stamping newsSince on success means the next digest counts only books
                    // published after this one.
                    if (fresh.isNotEmpty() && engagement.notify("news", "news-$todayText", "Novedades para tu lectura", "${fresh.size} publicaciones nuevas en tu biblioteca.", "library")) engagement.prefs.edit().putLong("newsSince", System.currentTimeMillis()).putString("editorialSent", todayText).apply()
                }
            }
            Result.success()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Any other exception asks WorkManager to run the work again later.
            Result.retry()
        }
    }

    private fun due(now: LocalDateTime, configured: String): Boolean {
        // A time string that fails to parse falls back to 08:00.
        val target = runCatching { LocalTime.parse(configured) }.getOrElse { LocalTime.of(8, 0) }
        val minutes = Duration.between(target, now.toLocalTime()).toMinutes()
        // Due means 0 to 180 minutes after the target time. For a 19:00 target, 20:30 gives 90 and
        // is due, while 18:59 gives -1 and is not.
        return minutes in 0..180
    }
}
