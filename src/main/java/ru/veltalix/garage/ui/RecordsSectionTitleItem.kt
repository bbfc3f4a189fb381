/*
 * Section header for recent work records, taken from the current garage state.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.veltalix.garage.core.SectionTitle

@Composable
internal fun LazyItemScope.RecordsSectionTitleItem(state: State<GarageState>) {
    // The count label appears only above three records: with 3 records right is null, with 4 it
    // reads "всего 4".
    SectionTitle(
        "Последние работы",
        right = if (state.value.records.size > 3) "всего ${state.value.records.size}" else null
    )
}
