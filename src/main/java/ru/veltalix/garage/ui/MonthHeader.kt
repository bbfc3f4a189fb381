package ru.veltalix.garage.ui

import androidx.compose.runtime.Composable
import java.time.LocalDate
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.formatMonth
import ru.veltalix.garage.core.money
import ru.veltalix.garage.data.Record

@Composable
internal fun MonthHeader(month: LocalDate?, list: List<Record>) {
    val total = list.sumOf { it.cost ?: 0L }
    // LocalDate.MIN marks the undated group. Missing costs count as zero, and the sum is shown
    // only when positive.
    SectionTitle(if (month == LocalDate.MIN) "Без даты" else formatMonth(month!!), null, if (total > 0) money(total) else null)
}
