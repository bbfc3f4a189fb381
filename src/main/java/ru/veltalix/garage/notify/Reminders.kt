package ru.veltalix.garage.notify

import java.time.LocalDate
import java.time.temporal.WeekFields
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import ru.veltalix.garage.core.days
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.DocCalc
import ru.veltalix.garage.data.Due
import ru.veltalix.garage.data.DueCalc
import ru.veltalix.garage.data.DueState
import ru.veltalix.garage.data.Prefs
import ru.veltalix.garage.data.ReminderMark
import ru.veltalix.garage.data.Repo

/**
 * Turns today's data into alerts.
 *
 * Plans and documents produce an alert when they are due NOW, and, if the
 * weekly overdue setting is on, when they are OVERDUE. Other states produce
 * nothing.
 *
 * Plus one hint: if the odometer reading is stale and some plan is due by km,
 * a monthly reminder to update the mileage.
 *
 * Alert keys are used for dedupe via [claim].
 */
class Reminders(private val repo: Repo, private val prefs: Prefs) {

    /**
     * Cars are read as one snapshot: the first value of the flow. Output order is each car's plans
     * and stale hint, then all documents.
     */
    suspend fun collect(on: LocalDate = today()): List<Alert> {
        // Read once so every alert in this run follows the same setting.
        val weekly = prefs.overdueWeeklyNow()
        val found = mutableListOf<Alert>()

        for (car in repo.cars.first()) {
            val mileage = repo.mileageNow(car)
            val plans = repo.dao.openPlansNow(car.id)

            for (plan in plans) {
                val due = DueCalc.of(plan, mileage, on)
                val who = car.carPrefix()
                when (due.state) {
                    // The due date is in the key, so a rescheduled plan alerts again. With no date
                    // the key stays fixed and [claim] lets it through only once.
                    DueState.NOW -> found += Alert(
                        key = "plan:${plan.id}:${due.on ?: "—"}",
                        channel = "service",
                        title = "Пора: ${plan.title}",
                        body = who + whyNow(due, mileage.basis),
                        carId = car.id,
                        target = Routes.PLANS,
                    )
                    DueState.OVERDUE -> if (weekly) found += Alert(
                        // Week number in the key: repeats once a week.
                        key = "plan:${plan.id}:overdue:${weekKey(on)}",
                        channel = "service",
                        title = "Просрочено: ${plan.title}",
                        body = who + whyOverdue(due),
                        carId = car.id,
                        target = Routes.PLANS,
                    )
                    else -> Unit
                }
            }

            // Keyed by month: at most once a month per car.
            if (mileage.stale && plans.any { it.dueKm != null }) {
                found += Alert(
                    key = "stale:${car.id}:${on.year}-${on.monthValue}",
                    channel = "service",
                    title = "Уточните пробег",
                    body = car.carPrefix() +
                        "последняя запись — ${formatDate(mileage.measuredOn)}, " +
                        "${days(mileage.staleDays)} назад. Сроки работ по километрам считаются приблизительно.",
                    carId = car.id,
                    target = Routes.CAR,
                )
            }
        }

        for (doc in repo.dao.allDocumentsNow()) {
            val due = DocCalc.of(doc, on)
            // A document with no car, or whose car is not found, gets no name prefix.
            val who = doc.carId?.let { repo.dao.car(it) }?.carPrefix().orEmpty()
            when (due.state) {
                DueState.NOW -> found += Alert(
                    key = "doc:${doc.id}:${due.expires}",
                    channel = "documents",
                    title = "Истекает: ${doc.title}",
                    body = who + "действует до ${formatDate(due.expires)}, " +
                        "осталось ${days(due.daysLeft ?: 0)}.",
                    carId = doc.carId,
                    target = Routes.DOCS,
                )
                DueState.OVERDUE -> if (weekly) found += Alert(
                    key = "doc:${doc.id}:overdue:${weekKey(on)}",
                    channel = "documents",
                    title = "Просрочен: ${doc.title}",
                    body = who + "срок истёк ${formatDate(due.expires)}" +
                        (due.daysLeft?.let { ", ${days(abs(it))} назад" } ?: "") + ".",
                    carId = doc.carId,
                    target = Routes.DOCS,
                )
                else -> Unit
            }
        }

        return found
    }

    /** True only if this alert had not been shown before. Marks it shown. */
    suspend fun claim(alert: Alert): Boolean =
        repo.dao.claim(ReminderMark(alert.key)) != -1L

    /** Drops reminder log entries older than 180 days. */
    suspend fun trim() {
        // The cutoff uses the system clock, not the date passed to collect. 180 days is
        // 15,552,000,000 ms.
        repo.dao.trimReminderLog(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(180))
    }

    private fun Car.carPrefix() = "$name: "

    /**
     * Why something is due right now: by km (with where the number came from)
     * or by date.
     */
    private fun whyNow(due: Due, basis: Basis): String = buildString {
        val kmLeft = due.kmLeft
        // If byMileage is set but kmLeft is null, the date wording is used.
        if (due.byMileage && kmLeft != null) {
            // HISTORY readings are marked approximate. Any other basis is worded as the user's own
            // estimate.
            val estimate = if (basis == Basis.HISTORY) "примерно " else "по вашей оценке пробега "
            append("осталось ").append(estimate).append(km(kmLeft))
            due.byKm?.let { append(", это около ").append(formatDate(it)) }
        } else {
            append("срок ").append(formatDate(due.byDate))
            due.daysLeft?.let { append(", осталось ").append(days(it)) }
        }
        append('.')
    }

    /** The date clause if there is one, and the km overrun if the distance is passed. */
    private fun whyOverdue(due: Due): String = buildString {
        val clauses = buildList {
            due.byDate?.let { add("срок был ${formatDate(it)}") }
            // Only a passed distance counts. kmLeft -1200 is shown as km(1200).
            due.kmLeft?.takeIf { it <= 0 }?.let { add("перебег ${km(-it)}") }
        }
        // With neither clause the body is just the prefix and a period.
        append(clauses.joinToString(", ").replaceFirstChar { it.lowercase() })
        append('.')
    }

    /** Year and week of the week-based year, e.g. "2025w24". */
    private fun weekKey(date: LocalDate): String =
        WeekFields.of(Locale("ru")).let { "${date.get(it.weekBasedYear())}w${date.get(it.weekOfWeekBasedYear())}" }
}
