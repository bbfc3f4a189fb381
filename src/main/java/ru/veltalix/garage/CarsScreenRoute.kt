/*
 * Renders CarsScreen for a navigation destination, handing it the GarageViewModel and
 * NavHostController supplied at construction.
 */
package ru.veltalix.garage

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.veltalix.garage.ui.CarsScreen
import ru.veltalix.garage.ui.GarageViewModel

/** Авто → CarsScreen. */
class CarsScreenRoute(
    private val vm: GarageViewModel,
    private val nav: NavHostController
) {
    /**
     * As an operator extension, an instance is called like a function wherever
     * AnimatedContentScope is the receiver.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        CarsScreen(vm, nav)
    }
}
