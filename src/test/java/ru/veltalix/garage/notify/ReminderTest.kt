/*
 * Robolectric tests of the daily reminder run and its alarm, read through the shadows of the
 * notification and alarm services. The constructor clears the data stores and saves one car, so
 * each test starts with that car and no plans or documents. Notifications are told apart by
 * channel id and by the standard title and text extras.
 */
package ru.veltalix.garage.notify

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.veltalix.garage.App
import ru.veltalix.garage.MainActivity
import ru.veltalix.garage.clearDataStores
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.Plan

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val shown get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val car = Car(name = "Логан")

    init { clearDataStores(app); runBlocking { app.repo.saveCar(car) } }

    @Test fun dailyRunShowsEachAlertOnce() = runBlocking {
        val today = LocalDate.now()
        app.repo.savePlan(Plan(carId = car.id, title = "Замена масла", dueDate = today.plusDays(3).iso()))
        app.repo.saveDocument(Document(carId = car.id, kind = "osago", title = "ОСАГО",
            expiresAt = today.plusDays(10).iso(), leadDays = 30))
        ReminderReceiver.run(app)
        // Keyed by channel: the plan due in 3 days goes to service, and the policy expiring in 10
        // days, inside its 30-day lead, goes to documents.
        val byChannel = shown.associate { it.channelId to it.extras.getString("android.title") }
        assertEquals(mapOf("service" to "Пора: Замена масла", "documents" to "Истекает: ОСАГО"), byChannel)
        assertTrue(shown.first { it.channelId == "documents" }.extras.getCharSequence("android.text")!!
            .startsWith("Логан: действует до"))
        // A second run on the same day must not post either alert again.
        ReminderReceiver.run(app)
        assertEquals(2, shown.size)
    }

    @Test fun overdueShownOnlyWhileWeeklyIsOn() = runBlocking {
        app.repo.savePlan(Plan(carId = car.id, title = "ТО", dueDate = LocalDate.now().minusDays(5).iso()))
        // The plan is 5 days overdue, so with weekly overdue reminders off the run must post
        // nothing.
        app.prefs.setOverdueWeekly(false)
        ReminderReceiver.run(app)
        assertTrue(shown.isEmpty())
        app.prefs.setOverdueWeekly(true)
        ReminderReceiver.run(app)
        assertEquals("Просрочено: ТО", shown.single().extras.getString("android.title"))
    }

    @Test fun tapOpensMainActivityAtRouteAndCar() {
        // Shows one alert directly, without a daily run, so that only its tap intent is checked.
        Notifier.show(app, Alert("k", Channels.DOCUMENTS, "Истекает: ОСАГО", "…", car.id, Routes.DOCS))
        val intent = shadowOf(shown.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Routes.DOCS to car.id,
            intent.getStringExtra(MainActivity.EXTRA_ROUTE) to intent.getStringExtra(MainActivity.EXTRA_CAR))
    }

    @Test fun scheduledForNextHour() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // App.onCreate schedules the run off the main thread: let it finish first.
        repeat(50) { if (alarms.peekNextScheduledAlarm() == null) Thread.sleep(100) }
        ReminderScheduler.schedule(app, 6)
        val alarm = alarms.peekNextScheduledAlarm()!!
        val now = LocalDateTime.now()
        // The expected trigger is today at 06:00 if that is still ahead, else tomorrow. At 05:30
        // it is today; at 06:00 exactly or later it is the next day, since isAfter is false on
        // equal times.
        val six = now.toLocalDate().atTime(6, 0).let { if (it.isAfter(now)) it else it.plusDays(1) }
        assertEquals(six.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime)
        assertEquals(ReminderReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        ReminderScheduler.cancel(app)
        assertEquals(null, alarms.peekNextScheduledAlarm())
    }
}
