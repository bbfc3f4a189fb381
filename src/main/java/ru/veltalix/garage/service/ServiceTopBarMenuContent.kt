/*
 * Fills a dropdown menu with navigation entries and shows Profile and Logout only while
 * state.signedIn is true. Every click first sets menu to false so the dropdown closes, then acts.
 * Profile and Settings call nav.navigate with a fixed route, while plans and docs go through
 * openTab with a tab name. Logout navigates nowhere: it only sets confirmLogout to true and leaves
 * the sign-out itself to whatever reads that flag.
 */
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

class ServiceTopBarMenuContent(
    private val state: ServiceState,
    private val nav: NavHostController,
    private val menu: MutableState<Boolean>,
    private val confirmLogout: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Profile and its divider appear together, so a signed-out user sees the list start at the
        // plans entry.
        if (state.signedIn) {
            DropdownMenuItem(
                text = { Text("Профиль") }, leadingIcon = { Icon(Icons.Filled.Person, null) },
                onClick = { menu.value = false; nav.navigate("service/profile") },
            )
            HorizontalDivider()
        }
        DropdownMenuItem(
            text = { Text("Планы обслуживания") }, leadingIcon = { Icon(Icons.Filled.List, null) },
            onClick = { menu.value = false; nav.openTab("plans") },
        )
        DropdownMenuItem(
            text = { Text("Документы") }, leadingIcon = { Icon(Icons.Filled.Info, null) },
            onClick = { menu.value = false; nav.openTab("docs") },
        )
        DropdownMenuItem(
            text = { Text("Настройки") }, leadingIcon = { Icon(Icons.Filled.Settings, null) },
            onClick = { menu.value = false; nav.navigate("settings") },
        )
        // The divider is inside this check, so signed-out users get no divider after Settings.
        if (state.signedIn) {
            HorizontalDivider()
            // The error tint marks it.
            DropdownMenuItem(
                text = { Text("Выйти") },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, null, tint = MaterialTheme.colorScheme.error) },
                onClick = { menu.value = false; confirmLogout.value = true },
            )
        }
    }
}
