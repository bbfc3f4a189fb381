/*
 * Drives the settings screen, reached from the car screen's menu. Its effects are checked on
 * Robolectric's shadow AlarmManager and NotificationManager and on the stored preferences. The
 * daily reminder run is read back as the hour of the next scheduled alarm: first on the
 * application context, where the app's start plans it, then on the activity's, where the settings
 * screen replans it. Other tests preview today's alerts, warn when the system blocks
 * notifications, open the privacy page, and follow a fired alarm through its notification back
 * into the app.
 */
package ru.veltalix.garage

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.notify.ReminderReceiver

/** Settings as the user reaches them: the car screen's menu → «Настройки». */
class SettingsTest : AppTest() {
    private val logan = Car(name = "Логан")
    private val niva = Car(name = "Нива")
    private fun alarms(context: Context = app) = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val today = LocalDate.now()

    /**
     * The hour of the daily run, or null with no run planned. Robolectric keeps one AlarmManager
     * per context: the settings screen plans through the activity's.
     */
    private fun alarmHour(context: Context = app) = alarms(context).peekNextScheduledAlarm()?.let {
        Instant.ofEpochMilli(it.triggerAtTime).atZone(ZoneId.systemDefault()).hour
    }

    private fun openSettings() = start().also {
        // The saved car has no reading, so this text marks the car screen as ready.
        waitForText("Пробег не задан")
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Настройки").performClick()
    }

    private fun click(what: String) = compose.onNodeWithContentDescription(what).performClick()

    @Test fun hourAndSwitchesAreKeptAndMoveTheDailyRun() {
        runBlocking { app.repo.saveCar(logan) }
        var activity: Context = app
        // The captured activity is the context whose AlarmManager the settings screen plans
        // through.
        openSettings().onActivity { activity = it }
        compose.waitUntil(15_000) { alarmHour() == 10 } // planned by the app's start
        // Each step waits for the new hour before the next click. Four steps from 10:00 reach
        // 06:00.
        listOf("09:00", "08:00", "07:00", "06:00").forEach { click("Раньше"); waitForText(it) }
        // 06:00 is the earliest hour offered, so «Раньше» is disabled there.
        compose.onNodeWithContentDescription("Раньше").assertIsNotEnabled()
        click("Позже")
        compose.waitUntil(15_000) { alarmHour(activity) == 7 }
        compose.onNodeWithText("07:00").assertIsDisplayed()
        compose.onAllNodes(isToggleable())[1].performClick() // weekly overdue
        compose.onAllNodes(isToggleable())[0].performClick() // reminders off
        // With reminders off no alarm stays scheduled, and the hour row leaves the screen.
        compose.waitUntil(15_000) { alarmHour(activity) == null }
        compose.onNodeWithText("Время проверки").assertDoesNotExist()
        compose.onAllNodes(isToggleable())[0].assertIsOff()
        // The preferences hold both switches off and the last hour chosen.
        runBlocking { assertEquals(Triple(false, 7, false), Triple(app.prefs.enabledNow(), app.prefs.hourNow(), app.prefs.overdueWeeklyNow())) }
        compose.onAllNodes(isToggleable())[0].performClick()
        // Turning reminders back on plans the run at the kept hour, 7.
        compose.waitUntil(15_000) { alarmHour(activity) == 7 }
        compose.onNodeWithText("Система не разрешила", substring = true).assertDoesNotExist()
    }

    @Test fun previewListsTodaysAlertsWithoutUsingThemUp() {
        runBlocking { app.repo.saveCar(logan) }
        openSettings()
        compose.onNodeWithText("Что напомнит сегодня").performClick()
        // With a car and nothing due, the preview reports no alerts.
        waitForText("Сегодня напоминать не о чем")
        runBlocking {
            // A plan due three days ahead reads as due now, and a document five days past expiry
            // reads as overdue.
            app.repo.savePlan(Plan(carId = logan.id, title = "Замена масла", dueDate = today.plusDays(3).iso()))
            app.repo.saveDocument(Document(carId = logan.id, kind = "osago", title = "ОСАГО", expiresAt = today.minusDays(5).iso()))
        }
        compose.onNodeWithText("Что напомнит сегодня").performClick()
        waitForText("• Пора: Замена масла\n• Просрочен: ОСАГО")
        runBlocking { ReminderReceiver.run(app) }
        // The real run after the preview still posts both notifications, so previewing used
        // nothing up.
        assertEquals(2, notifications.allNotifications.size)
    }

    @Test fun warnsWhenNotificationsAreNotAllowed() {
        // The notification manager reports notifications as disallowed before the app starts.
        notifications.setNotificationsEnabled(false)
        runBlocking { app.repo.saveCar(logan) }
        openSettings()
        compose.onNodeWithText("Система не разрешила", substring = true).assertIsDisplayed()
    }

    @Test fun aboutShowsVersionAndOpensPrivacyPage() {
        runBlocking { app.repo.saveCar(logan) }
        val scenario = openSettings()
        compose.onNodeWithText("АВТОСЕРВИС 1.2.0").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Политика конфиденциальности").performScrollTo().performClick()
        scenario.onActivity { activity ->
            val started = generateSequence { shadowOf(activity).nextStartedActivity }
                .first { it.action == Intent.ACTION_VIEW }
            assertEquals(Uri.parse("https://autoservice.example/privacy.html"), started.data)
        }
    }

    /** The app's start plans the run; when it comes, its notification opens the app at its car. */
    @Test fun dailyRunNotificationOpensItsSectionAndCar() {
        runBlocking {
            // The first car's document has no expiry, while the second car's expires in 10 days,
            // so only the second car has something to remind about.
            app.repo.saveCar(logan); app.repo.saveCar(niva)
            app.repo.saveDocument(Document(carId = logan.id, kind = "osago", title = "ОСАГО Логана"))
            app.repo.saveDocument(Document(carId = niva.id, kind = "osago", title = "ОСАГО Нивы",
                expiresAt = today.plusDays(10).iso()))
        }
        // The app's start planned the run at 10, on the application context's AlarmManager.
        compose.waitUntil(15_000) { alarmHour() == 10 }
        // Sending the alarm's PendingIntent does what the system would do at the planned hour.
        alarms().peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle() // the system hands the broadcast to the receiver
        compose.waitUntil(15_000) { notifications.allNotifications.isNotEmpty() }
        // The tap target is read back from the notification's content PendingIntent.
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        // Route and car extras are copied into a fresh start. Both must be present, or !! throws.
        start(*listOf(MainActivity.EXTRA_ROUTE, MainActivity.EXTRA_CAR).map { it to tap.getStringExtra(it)!! }.toTypedArray())
        waitForText("ОСАГО Нивы")
        // Only the second car's document shows, so the car extra chose the car.
        compose.onNodeWithText("ОСАГО Логана").assertDoesNotExist()
    }
}
