/*
 * Refreshes vm silently every 20 seconds, starting at once; the loop stops when the effect leaves
 * composition or vm changes.
 */
package ru.veltalix.garage.service

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

@Composable
private fun RepairsAutoRefresh(vm: ServiceViewModel) {
    LaunchedEffect(vm) {
        while (true) {
            vm.refresh(silent = true)
            delay(20_000)
        }
    }
}
