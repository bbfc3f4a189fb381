package ru.veltalix.garage.service

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.PasswordFieldToggleText(
    visible: MutableState<Boolean>,
) {
        // The label names the action a tap will take: hide while visible, show while hidden.
        Text(if (visible.value) "Скрыть" else "Показать")
    }
