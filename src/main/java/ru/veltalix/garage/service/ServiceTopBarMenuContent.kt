package ru.veltalix.garage.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import ru.veltalix.garage.openTab

/**
 * Dropdown entries; every click first closes the menu by clearing menu, then acts.
 */
private class ServiceTopBarMenuContent(
    private val state: ServiceState,
    private val nav: NavHostController,
    private val menu: MutableState<Boolean>,
    private val confirmLogout: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // The profile entry and its divider appear only when signed in.
        if (state.signedIn) {
            DropdownMenuItem(
                text = { Icon(Icons.Filled.Person, null); Text("Профиль") },
                onClick = { menu.value = false; nav.navigate("service/profile") },
            )
            HorizontalDivider()
        }
        // Plans, Documents and Settings are shown whether or not the user is signed in.
        DropdownMenuItem(
            text = { Icon(Icons.Filled.List, null); Text("Планы обслуживания") },
            onClick = { menu.value = false; openTab(nav, "plans") },
        )
        DropdownMenuItem(
            text = { Icon(Icons.Filled.Info, null); Text("Документы") },
            onClick = { menu.value = false; openTab(nav, "docs") },
        )
        DropdownMenuItem(
            text = { Icon(Icons.Filled.Settings, null); Text("Настройки") },
            onClick = { menu.value = false; nav.navigate("settings") },
        )
        // Logout does not sign out here; it only closes the menu and raises confirmLogout.
        if (state.signedIn) {
            HorizontalDivider()
            // This item has only an icon and no text label; the error tint marks it.
            DropdownMenuItem(
                text = { Icon(Icons.AutoMirrored.Filled.ExitToApp, null, tint = MaterialTheme.colorScheme.error) },
                onClick = { menu.value = false; confirmLogout.value = true },
            )
        }
    }
}
