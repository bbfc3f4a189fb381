/*
 * Section header for upcoming items, with a right-hand label giving the total plan count from the
 * current garage state.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.veltalix.garage.core.SectionTitle

@Composable
internal fun LazyItemScope.PlansSectionTitleItem(state: State<GarageState>) {
    SectionTitle("Ближайшее", right = "всего ${state.value.plans.size}")
}
