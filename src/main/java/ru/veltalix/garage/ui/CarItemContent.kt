/*
 * Shows one row of a car list: the item at the index is cast to Car and drawn as a CarRow with
 * select and edit actions. The items list must hold only Car values, or the cast throws
 * ClassCastException.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Car

@Suppress("UNCHECKED_CAST")
class CarItemContent<T>(
    private val items: List<T>,
    private val vm: GarageViewModel,
    private val nav: NavHostController,
    private val garageState: State<GarageState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val car = (item as Car)
            // A row is active when its id equals the id of the car currently held in garageState,
            // so the highlight follows the selection on recomposition.
            CarRow(
                car = car,
                active = car.id == garageState.value.car?.id,
                onClick = SelectCarAction(vm,car,nav),
                onEdit = OpenCarEditAction(nav,car),
            )
    }
}
