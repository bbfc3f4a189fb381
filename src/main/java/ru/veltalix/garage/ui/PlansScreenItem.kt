package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Due

// Content of a single row in the plans list.
class PlansScreenItem(
    private val items: List<Due>,
    private val nav: NavHostController,
    private val garageState: State<GarageState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val due = items[index]
        val basis = garageState.value.mileage.basis
        val hasMileageBasis = basis != Basis.NONE
        // The actions are remembered per nav and due, so recompositions reuse the same callback
        // objects until the row's item or controller changes.
        PlanRow(
            due = due,
            mileageKnown = hasMileageBasis,
            onOpen = remember(nav, due) { DuePlanEditClick(nav, due) },
            // Completing a plan opens the journal record editor prefilled from it.
            onDone = remember(nav, due) { { nav.navigate("record/edit?plan=${due.plan.id}") } }
        )
    }
}
