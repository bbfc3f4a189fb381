/*
 * Labels a password visibility toggle from a shared boolean state: "Скрыть" while visible is true,
 * "Показать" while it is false.
 */
package ru.veltalix.garage.service

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PasswordFieldToggleText(
    private val visible: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (visible.value) "Скрыть" else "Показать")
    }
}
