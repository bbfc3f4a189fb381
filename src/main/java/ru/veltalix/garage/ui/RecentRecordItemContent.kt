/*
 * Draws the Record at a given index of a lazy list as a RecordRow, with a RecordEditClick handler
 * remembered per controller and record.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Record

class RecentRecordItemContent(
    private val items: List<Record>,
    private val nav: NavHostController
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // items.get throws when index is outside the list.
    val record = items.get(index)
    // Reuse the remembered click handler unless the controller or the record changed
    val onClick = remember(nav, record) { RecordEditClick(nav, record) }
    RecordRow(record, onClick)
  }
}
