package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Record

@Composable
internal fun LazyItemScope.RecordItemContent16(
    items: List<Record>,
    nav: NavHostController,
    index: Int,
) {
    val record = items.get(index)
    // Reuse the remembered click handler unless the controller or the record changed
    val onClick = remember(nav, record) { RecordEditClick(nav, record) }
    RecordRow(record, onClick)
}
