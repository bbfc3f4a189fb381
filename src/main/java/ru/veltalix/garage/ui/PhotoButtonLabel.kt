/*
 * Photo button label that prompts adding a photo while the state is null and replacing it
 * otherwise.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.PhotoButtonLabel(
    photo: MutableState<String?>,
) {
    Text(
        if (photo.value == null) "Добавить фото" else "Заменить фото"
    )
}
