/*
 * Checks the pure calculations on a fixed day `on`. These are the mileage forecast, from odometer
 * readings or from the car's declared yearly distance, and the due states and progress of plans
 * and documents.
 */
package ru.veltalix.garage.data

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CalcTest {
    /**
     * 36 500 km a year is the 100 km a day used when readings are missing or span too little.
     */
    private val car = Car(name = "Логан", yearlyKm = 36_500)
    private val on = LocalDate.parse("2026-06-01")
    private fun reading(date: String, km: Int) = Odometer(carId = car.id, date = date, km = km)

    @Test fun forecastFallsBackToDeclaredDistance() {
        val none = Forecast.mileage(car, emptyList(), on)
        assertEquals(Basis.NONE to 0, none.basis to none.km)
        assertNull(Forecast.dateAtKm(none, 1_000, on))
        // Too short a span: the declared 100 km a day carries on from the newest reading.
        val assumed = Forecast.mileage(car, listOf(reading("2026-05-20", 10_000), reading("2026-05-22", 10_500)), on)
        // The newest reading is 10 days before `on`, so 10 500 + 10 × 100 = 11 500.
        assertEquals(Basis.ASSUMED to 11_500, assumed.basis to assumed.km)
    }

    @Test fun forecastUsesHistoryOverEnoughDaysAndKm() {
        // 1 500 km over 30 days gives 50 km a day. The newest reading is 31 days before `on`, so
        // 11 500 + 31 × 50 = 13 050.
        val m = Forecast.mileage(car, listOf(reading("2026-04-01", 10_000), reading("2026-05-01", 11_500)), on)
        assertEquals(Basis.HISTORY, m.basis)
        assertEquals(50.0, m.dailyKm, 0.001)
        assertEquals(13_050, m.km)
        // 1 000 km more at 50 km a day is 20 days away. A km already passed gives `on` itself.
        assertEquals(on.plusDays(20), Forecast.dateAtKm(m, 14_050, on))
        assertEquals(on, Forecast.dateAtKm(m, 12_000, on))
        assertNull(Forecast.dateAtKm(m, 200_000, on))
    }

    @Test fun planStatesFollowDatesAndKm() {
        // 50 000 km now at 50 km a day, and the plan below has 14 days of lead.
        val m = Mileage(50_000, 50_000, on, 50.0, Basis.HISTORY)
        fun state(plan: Plan) = DueCalc.of(plan, m, on).state
        val plan = Plan(carId = car.id, title = "ТО", leadDays = 14)
        // A date one day before `on`, or a km equal to the current reading, is overdue. 9 days
        // ahead is within the lead and reads NOW, 39 days reads SOON, 101 days LATER, and no term
        // at all LATER.
        assertEquals(DueState.OVERDUE, state(plan.copy(dueDate = "2026-05-31")))
        assertEquals(DueState.OVERDUE, state(plan.copy(dueKm = 50_000)))
        assertEquals(DueState.NOW, state(plan.copy(dueDate = "2026-06-10")))
        assertEquals(DueState.SOON, state(plan.copy(dueDate = "2026-07-10")))
        assertEquals(DueState.LATER, state(plan.copy(dueDate = "2026-09-10")))
        assertEquals(DueState.LATER, state(plan))
        // By km: 1000 km ahead at 50 km a day with a 500 km lead is due in 10 days.
        val byKm = DueCalc.of(plan.copy(dueKm = 51_000, leadKm = 500), m, on)
        assertEquals(DueState.SOON to true, byKm.state to byKm.byMileage)
        // The interval runs from 45 000 to 55 000, and 50 000 is halfway.
        assertEquals(0.5f, DueCalc.of(plan.copy(dueKm = 55_000, repeatKm = 10_000), m, on).progress)
    }

    @Test fun documentStatesFollowExpiryAndLead() {
        fun state(expires: String?) =
            DocCalc.of(Document(kind = "osago", title = "ОСАГО", expiresAt = expires, leadDays = 14), on).state
        assertEquals(DueState.LATER, state(null))
        assertEquals(DueState.OVERDUE, state("2026-05-31"))
        assertEquals(DueState.NOW, state("2026-06-01"))
        // Expiry on `on` and 14 days later both read NOW, so the lead's last day counts. 30 days
        // out is SOON and 61 is LATER.
        assertEquals(DueState.NOW, state("2026-06-15"))
        assertEquals(DueState.SOON, state("2026-07-01"))
        assertEquals(DueState.LATER, state("2026-08-01"))
    }
}
