/*
 * Pairs a document with its parsed expiry and computed due state.
 */
package ru.veltalix.garage.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import ru.veltalix.garage.core.today

data class DocDue(
    val document: Document,
    val expires: LocalDate?,
    val state: DueState,
) {
    /**
     * Counted from today() on each read rather than from DocCalc's day; negative once expired.
     */
    val daysLeft: Int? get() = expires?.let { ChronoUnit.DAYS.between(today(), it).toInt() }
}
