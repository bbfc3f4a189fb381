/*
 * Renders ProfileScreen for a navigation destination, using the ServiceViewModel rather than the
 * GarageViewModel, together with the NavHostController.
 */
package ru.veltalix.garage

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.veltalix.garage.service.ProfileScreen
import ru.veltalix.garage.service.ServiceViewModel

/** Профиль → ProfileScreen. */
class ProfileScreenRoute(
    private val serviceVm: ServiceViewModel,
    private val nav: NavHostController
) {
    /**
     * As an operator extension, an instance is called like a function wherever
     * AnimatedContentScope is the receiver.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        ProfileScreen(serviceVm, nav)
    }
}
