/*
 * Shows the given error string as text in the error color of the current Material color scheme.
 */
package ru.veltalix.garage.service

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class RepairErrorText(
    private val error: String,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(error, color = MaterialTheme.colorScheme.error)
    }
}
