/*
 * Button label that offers archiving a car while archivedAt is null, and restoring it to the
 * garage otherwise.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ru.veltalix.garage.data.Car

@Composable
fun RowScope.ArchiveButtonLabel(
    car: Car,
) {
    Text(
        if (car.archivedAt == null) "Убрать в архив" else "Вернуть в гараж"
    )
}
