package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.veltalix.garage.core.SectionTitle

private class RecordsSectionTitleItem(private val state: State<GarageState>) :
    @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The total shows only above three records; with three or fewer, no right label appears.
        SectionTitle(
            "Последние работы",
            right = if (state.value.records.size > 3) "всего ${state.value.records.size}" else null
        )
    }
}
