/*
 * Renders SettingsScreen for a navigation destination, passing only the NavHostController, since
 * this route holds no view model.
 */
package ru.veltalix.garage

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.veltalix.garage.ui.SettingsScreen

/** Настройки → SettingsScreen. */
class SettingsScreenRoute(
    private val nav: NavHostController
) {
    /**
     * As an operator extension, an instance is called like a function inside an
     * AnimatedContentScope.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SettingsScreen(nav)
    }
}
