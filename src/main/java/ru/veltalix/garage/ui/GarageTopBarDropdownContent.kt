/*
 * Fills a top-bar dropdown with five entries; each click closes the menu through the shared open
 * flag, then routes the navigation controller, with a divider between the openTab entries and the
 * direct navigate ones.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import ru.veltalix.garage.openTab

/**
 * Holds the controller and the caller's menu-open state, so item clicks can both hide the menu and
 * change destination.
 */
class GarageTopBarDropdownContent(
    private val nav: NavHostController,
    private val menuOpen: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Each click clears menuOpen before navigating, so the caller's flag never stays true
        // after a choice.
        DropdownMenuItem(
            text = { Text("Планы") },
            onClick = {
                menuOpen.value = false
                nav.openTab("plans")
            }
        )
        DropdownMenuItem(
            text = { Text("Документы") },
            onClick = {
                menuOpen.value = false
                nav.openTab("docs")
            }
        )
        HorizontalDivider()
        // From here, routes go through nav.navigate directly rather than openTab.
        DropdownMenuItem(
            text = { Text("Одометр") },
            onClick = {
                menuOpen.value = false
                nav.navigate("odometer")
            }
        )
        DropdownMenuItem(
            text = { Text("Автомобили") },
            onClick = {
                menuOpen.value = false
                nav.navigate("cars")
            }
        )
        DropdownMenuItem(
            text = { Text("Настройки") },
            onClick = {
                menuOpen.value = false
                nav.navigate("settings")
            }
        )
    }
}
