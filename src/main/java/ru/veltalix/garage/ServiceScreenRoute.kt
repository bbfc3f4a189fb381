/*
 * Renders ServiceScreen and gives it a chat-opening callback, which calls the view model and then
 * navigates to the "service/chat" route.
 */
package ru.veltalix.garage

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.veltalix.garage.service.ServiceScreen
import ru.veltalix.garage.service.ServiceViewModel

/** Сервис → ServiceScreen. */
class ServiceScreenRoute(
    private val serviceVm: ServiceViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Keyed on serviceVm and nav, so the same lambda is kept across recompositions and is
        // rebuilt only when either changes.
        val onOpenChat = remember(serviceVm, nav) {
            {
                // openChat runs before navigation is requested.
                serviceVm.openChat()
                nav.navigate("service/chat")
            }
        }

        ServiceScreen(serviceVm, nav, onOpenChat)
    }
}
