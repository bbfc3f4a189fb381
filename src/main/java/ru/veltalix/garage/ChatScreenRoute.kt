/*
 * Renders ChatScreen for a navigation destination using only the ServiceViewModel, so this route
 * holds no NavHostController.
 */
package ru.veltalix.garage

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.veltalix.garage.service.ChatScreen
import ru.veltalix.garage.service.ServiceViewModel

/** Чат → ChatScreen. */
class ChatScreenRoute(
    private val serviceVm: ServiceViewModel
) {
    /**
     * Called as a function inside an AnimatedContentScope, with the back stack entry as its
     * argument.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        ChatScreen(serviceVm)
    }
}
