package ru.veltalix.garage.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import ru.veltalix.garage.core.today

/**
 * Результат «что подошло» для одного плана. Всё — вычисленное, ничего про хранение.
 * Считает его [DueCalc].
 *
 * @param byKm прогноз даты достижения пробега по плану (null — пробег в плане не задан)
 * @param alertOn дата самого раннего напоминания — по ней определяется состояние
 */
data class Due(
    val plan: Plan,
    val byDate: LocalDate?,
    val byKm: LocalDate?,
    val kmLeft: Int?,
    /** Ближайшая из дат byDate/byKm — от неё считается обратный отсчёт. */
    val on: LocalDate?,
    /** Дата самого раннего напоминания — по ней [DueState.NOW] и [DueState.SOON]. */
    val alertOn: LocalDate?,
    val state: DueState,
    /** Срок определяется пробегом, а не датой. */
    val byMileage: Boolean,
    /** 0f..1f — доля пройденного интервала; null, если интервал неизвестен. */
    val progress: Float?,
) {
    /** Дней до [on] — может быть отрицательным (просрочено). */
    val daysLeft: Int? get() = on?.let { ChronoUnit.DAYS.between(today(), it).toInt() }
}
