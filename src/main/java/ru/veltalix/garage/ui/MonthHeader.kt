/*
 * Renders the section title for one month group of records, with the group's summed cost as the
 * trailing value when it is positive.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.time.LocalDate
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.formatMonth
import ru.veltalix.garage.core.money
import ru.veltalix.garage.data.Record

internal class MonthHeader(private val list: List<Record>, private val month: LocalDate?) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Records with no cost count as zero, so a month without priced records shows no total.
        val total = list.sumOf { it.cost ?: 0L }
        // LocalDate.MIN marks the undated group and gets a fixed label; any other month must be
        // non-null for the assertion to pass.
        SectionTitle(if (month == LocalDate.MIN) "Без даты" else formatMonth(month!!), null, if (total > 0) money(total) else null)
    }
}
