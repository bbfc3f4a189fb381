package ru.veltalix.garage.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt
import ru.veltalix.garage.core.today

/** Вычисляемый пробег машины. */
data class Mileage(
    val km: Int,
    /** Последнее измеренное показание одометра, км. */
    val measuredKm: Int?,
    val measuredOn: LocalDate?,
    /** Среднесуточный пробег. */
    val dailyKm: Double,
    val basis: Basis,
) {
    /**
     * Whole days from measuredOn to today(): 0 without a date, negative if measuredOn comes after
     * today().
     */
    val staleDays: Int
        get() = measuredOn?.let { ChronoUnit.DAYS.between(it, today()).toInt() } ?: 0

    /** Число взято из оценки, а не из замера. */
    val estimated: Boolean
        get() = basis != Basis.NONE && km != measuredKm

    /** Оценочная годовая накрутка. */
    val yearlyKm: Int
        get() = (dailyKm * 365).roundToInt()

    /**
     * Exactly 60 days is not stale yet; 61 is.
     */
    val stale: Boolean
        get() = basis != Basis.NONE && staleDays > 60
}
