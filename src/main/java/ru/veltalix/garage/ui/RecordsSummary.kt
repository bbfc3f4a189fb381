/*
 * Shows a one-line summary of the filtered records: their count and, when positive, their total
 * cost.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.core.money
import ru.veltalix.garage.core.records
import ru.veltalix.garage.data.Record

internal class RecordsSummary(private val filtered: List<Record>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Missing costs add zero; costs 1500, null and 500 give 2000, which is appended after the
        // count.
        val total = filtered.sumOf { it.cost ?: 0L }
        Text(
            records(filtered.size) + (if (total > 0) " · всего ${money(total)}" else ""),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
