package ru.veltalix.garage.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt
import ru.veltalix.garage.core.roundToKm
import ru.veltalix.garage.core.today
import ru.veltalix.garage.core.toDateOrNull

/**
 * Predicts mileage at a date, the number behind service reminders. The user's declared
 * yearly distance is the fallback; the odometer history takes over once it spans enough
 * days and kilometres.
 */
object Forecast {
    /** Recent window whose mileage density is assumed to carry into the near future. */
    private const val WINDOW_DAYS = 400L

    /** The window span below which the history is not used (days)... */
    private const val MIN_SPAN_DAYS = 21L

    /** ...and the distance floor over that span (km). */
    private const val MIN_SPAN_KM = 200

    /** Estimates the mileage at [on] from the dated odometer entries. */
    fun mileage(car: Car, entries: List<Odometer>, on: LocalDate = today()): Mileage {
        // Readings with an unparseable date are dropped. The rest are sorted oldest first, and by
        // km within a day.
        val latest =
            entries
                .mapNotNull { e -> e.date.toDateOrNull()?.let { it to e.km } }
                .sortedWith(compareBy({ it.first }, { it.second }))
        // No usable reading: only the declared yearly distance is known.
        if (latest.isEmpty()) {
            // With no reading the rate is only the declared distance, e.g. 12000 km a year gives
            // about 32.9 km a day. Basis NONE makes dateAtKm return null.
            return Mileage(0, null, null, car.yearlyKm / 365.0, Basis.NONE)
        }

        val (lastDate, lastKm) = latest.last()
        val windowStart = lastDate.minusDays(WINDOW_DAYS)
        // The window always keeps the newest reading, so first() below cannot fail.
        val window = latest.filter { !it.first.isBefore(windowStart) }
        val (firstDate, firstKm) = window.first()
        // This can be zero when every reading shares one day. The MIN_SPAN_DAYS check keeps it
        // from being a divisor.
        val spanDays = ChronoUnit.DAYS.between(firstDate, lastDate)
        val spanKm = lastKm - firstKm

        val (daily, basis) =
            if (spanDays >= MIN_SPAN_DAYS && spanKm >= MIN_SPAN_KM) {
                // For example, 1500 km over 30 days gives 50 km a day. A falling odometer gives a
                // negative spanKm and takes the fallback instead.
                spanKm.toDouble() / spanDays to Basis.HISTORY
            } else {
                car.yearlyKm / 365.0 to Basis.ASSUMED
            }

        // A date before the newest reading adds no distance.
        val future = ChronoUnit.DAYS.between(lastDate, on).toInt().coerceAtLeast(0)
        // The estimate never lands below the newest reading.
        val km = (lastKm + future * daily).roundToKm().coerceAtLeast(lastKm)
        return Mileage(km, lastKm, lastDate, daily, basis)
    }

    /**
     * When the car is predicted to reach [targetKm], for setting a reminder's due date.
     * Null when it cannot be known; a target already passed counts as [on]. Beyond five
     * years no date is given.
     */
    fun dateAtKm(mileage: Mileage, targetKm: Int, on: LocalDate = today()): LocalDate? {
        // A zero or negative rate would never reach the target and would break the division.
        if (mileage.basis == Basis.NONE || mileage.dailyKm <= 0) return null
        val kmAhead = targetKm - mileage.km
        if (kmAhead <= 0) return on
        // For example, 5000 km ahead at 40 km a day is 125 days.
        val days = kmAhead / mileage.dailyKm
        return if (days > 5 * 365.0) null else on.plusDays(days.roundToInt().toLong())
    }
}
