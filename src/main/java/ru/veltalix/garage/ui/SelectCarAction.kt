/*
 * Click action that marks this car as selected in the view model by its id, then calls nav.back().
 */
package ru.veltalix.garage.ui

import androidx.navigation.NavHostController

import ru.veltalix.garage.back
import ru.veltalix.garage.data.Car

class SelectCarAction(
    private val vm: GarageViewModel,
    private val car: Car,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        vm.selectCar(car.id)
        nav.back()
    }
}
