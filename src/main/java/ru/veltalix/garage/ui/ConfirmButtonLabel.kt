package ru.veltalix.garage.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Подпись кнопки подтверждения в диалоге, цветом ошибки. */
@Composable
internal fun ConfirmButtonLabel(confirm: String) {
    // The error color comes from the current MaterialTheme, so it follows the active color scheme.
    Text(confirm, color = MaterialTheme.colorScheme.error)
}
