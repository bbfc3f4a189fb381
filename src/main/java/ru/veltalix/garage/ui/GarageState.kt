/*
 * Holds what the main screen shows: cars, mileage, plans, records and documents. It also derives
 * urgent and upcoming lists, yearly spending and cost per kilometre. Spending and cost both use a
 * one-year window ending at today(), which is read on every access, so the results can change from
 * one day to the next.
 */
package ru.veltalix.garage.ui

import java.time.LocalDate
import ru.veltalix.garage.core.today
import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.DocDue
import ru.veltalix.garage.data.Due
import ru.veltalix.garage.data.DueState
import ru.veltalix.garage.data.Mileage
import ru.veltalix.garage.data.Odometer
import ru.veltalix.garage.data.Record

/** Всё, что нужно главному экрану. */
data class GarageState(
    val loading: Boolean = true,
    val cars: List<Car> = emptyList(),
    val car: Car? = null,
    val mileage: Mileage = Mileage(0, null, null, 0.0, Basis.NONE),
    val odometer: List<Odometer> = emptyList(),
    val plans: List<Due> = emptyList(),
    val records: List<Record> = emptyList(),
    val documents: List<DocDue> = emptyList(),
    val garageName: String = "Гараж",
) {
    val urgentPlans get() = plans.filter { it.state == DueState.OVERDUE || it.state == DueState.NOW }
    val soonPlans get() = plans.filter { it.state == DueState.SOON }
    val urgentDocs get() = documents.filter { it.state == DueState.OVERDUE || it.state == DueState.NOW }

    /** Записи, начиная с даты (включительно). */
    fun recordsSince(from: LocalDate): List<Record> = records.filter { r ->
        val d = r.date.toDateOrNull() ?: return@filter false
        // Records whose date fails to parse are dropped, and a record dated exactly on from is
        // kept.
        !d.isBefore(from)
    }

    /**
     * Records without a cost count as zero.
     */
    val spentYear get() = recordsSince(today().minusYears(1)).sumOf { it.cost ?: 0L }
    val costPerKm: Double?
        get() {
            val from = today().minusYears(1)
            val window = odometer.mapNotNull { od ->
                od.date.toDateOrNull()?.let { d -> d to od.km }
            }.filter { it.first >= from }.sortedBy { it.first }
            if (window.size < 2) return null
            // The distance runs from the earliest dated reading in the window to the latest.
            val kmRange = window.last().second - window.first().second
            if (kmRange < 500) return null
            val spent = spentYear
            if (spent == 0L) return null
            // Spending is divided by 100 before the distance, so 150000 over 1000 km gives 1.5.
            return spent / 100.0 / kmRange
        }
}
