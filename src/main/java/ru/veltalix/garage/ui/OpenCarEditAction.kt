/*
 * Click action that opens the edit route with this car's id as the id query parameter.
 */
package ru.veltalix.garage.ui

import androidx.navigation.NavHostController

import ru.veltalix.garage.data.Car

class OpenCarEditAction(
    private val nav: NavHostController,
    private val car: Car,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("car/edit?id=${car.id}")
    }
}
