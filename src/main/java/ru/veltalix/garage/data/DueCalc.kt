package ru.veltalix.garage.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.core.today

/**
 * «Что подошло» для плана — одна функция на всё, где это нужно показывать.
 */
object DueCalc {

    /** «Скоро» — за столько дней до даты напоминания. */
    private const val SOON_DAYS = 30L

    /**
     * @param on дата «сейчас»
     */
    fun of(plan: Plan, mileage: Mileage, on: LocalDate = today()): Due {
        val byDate: LocalDate? = plan.dueDate?.toDateOrNull()
        val byKm: Int? = plan.dueKm
        // Zero or negative means the planned mileage is already reached.
        val kmLeft: Int? = byKm?.let { it - mileage.km }
        val dateByKm: LocalDate? = byKm?.let { Forecast.dateAtKm(mileage, it, on) }
        val dueLater: LocalDate? = byDate?.minusDays(plan.leadDays.toLong())
        // по пробегу напоминаем заранее, за leadKm
        val kmSoft: LocalDate? = byKm?.let { Forecast.dateAtKm(mileage, it - plan.leadKm, on) }

        val nearest: LocalDate? = listOfNotNull(byDate, dateByKm).minOrNull()
        // Earliest reminder: leadDays before the date or leadKm before the mileage.
        val alertOn: LocalDate? = listOfNotNull(dueLater, kmSoft).minOrNull()

        // срок задаёт пробег: он уже достигнут или наступит не позже даты
        val byMileage = (byKm != null && kmLeft != null && kmLeft <= 0)
            || (dateByKm != null && byDate != null && dateByKm <= byDate)
            || (dateByKm != null && byDate == null)

        // Branch order matters: a passed date or reached mileage gives OVERDUE before any reminder
        // date is considered.
        val state: DueState = when {
            byDate != null && byDate.isBefore(on) -> DueState.OVERDUE
            kmLeft != null && kmLeft <= 0          -> DueState.OVERDUE
            alertOn == null                        -> DueState.LATER
            !on.isBefore(alertOn)                  -> DueState.NOW
            // SOON opens SOON_DAYS before alertOn: with alertOn on day 100, days 70 to 99 are
            // SOON.
            !on.isBefore(alertOn.minusDays(SOON_DAYS)) -> DueState.SOON
            else                                   -> DueState.LATER
        }

        return Due(
            plan = plan,
            byDate = byDate,
            byKm = dateByKm,
            kmLeft = kmLeft,
            on = nearest,
            alertOn = alertOn,
            state = state,
            byMileage = byMileage,
            progress = progress(plan, mileage, byDate, on),
        )
    }

    /**
     * Доля пройденного интервала: по пробегу, если задан повтор, иначе по дате от создания плана.
     * Если интервал неизвестен — null.
     */
    private fun progress(plan: Plan, mileage: Mileage, byDate: LocalDate?, today: LocalDate): Float? {
        val byKm = plan.dueKm
        val every = plan.repeatKm
        if (byKm != null && every != null && every > 0) {
            val lastKm = byKm - every
            // With dueKm 60000 and repeatKm 10000 the interval starts at 50000, so at 55000 km
            // progress is 0.5.
            return ((mileage.km - lastKm).toFloat() / every).coerceIn(0f, 1f)
        }
        if (byDate != null) {
            // Integer division of createdAt milliseconds gives the UTC epoch day the plan was
            // created.
            val lastDate = LocalDate.ofEpochDay(plan.createdAt / 86_400_000L)
            val every = ChronoUnit.DAYS.between(lastDate, byDate)
            // A due date on or before the creation day counts as a fully passed interval.
            if (every <= 0) return 1f
            return (ChronoUnit.DAYS.between(lastDate, today).toFloat() / every).coerceIn(0f, 1f)
        }
        return null
    }

    /** Сортировка: по состоянию, затем по ближайшей дате, затем по названию. */
    fun order(list: List<Due>): List<Due> = list.sortedWith(
        compareBy({ it.state.ordinal }, { it.on ?: LocalDate.MAX }, { it.plan.title }),
    )
}
