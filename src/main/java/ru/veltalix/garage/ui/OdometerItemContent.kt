/*
 * Draws the form card for entering a new odometer reading, with mileage, date and note fields and
 * a record button. The caller owns the field values as MutableState objects. Each field writes its
 * edits straight back into them, so the values survive recomposition of this card. Pressing the
 * button parses and checks the values, passes them to vm.addOdometer, and reports input problems
 * through vm.say instead.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.toDateOrNull

class OdometerItemContent(
    private val vm: GarageViewModel,
    private val kmText: MutableState<String>,
    private val garageState: State<GarageState>,
    private val date: MutableState<String?>,
    private val note: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Read during composition, so the hint about the last reading updates whenever garageState
        // changes.
        val mileage = garageState.value.mileage
        GarageCard {
            Text("Новое показание", style = MaterialTheme.typography.titleMedium)
            Box(
                modifier = Modifier.padding(top = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    NumberField(
                        "Пробег",
                        kmText.value,
                        { kmText.value = it },
                        suffix = "км",
                        integer = true
                    )
                    // The hint appears only when an earlier reading exists. Its date goes to
                    // formatDate unchanged.
                    if (mileage.measuredKm != null) Text(
                        "Прошлый замер — ${km(mileage.measuredKm)}, ${formatDate(mileage.measuredOn)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    DateField(
                        "Дата",
                        date.value,
                        { date.value = it }
                    )
                    Field(
                        "Заметка",
                        note.value,
                        { note.value = it },
                        placeholder = "Необязательно"
                    )
                    OutlinedButton(
                        onClick = {
                            // Values are read at click time, not at composition time
                            val km = kmText.value.toIntOrNull()
                            val day = date.value?.toDateOrNull()
                            if (km != null && km > 0) {
                                // Mileage is checked before the date, so bad mileage always gets
                                // "Введите пробег" even when the date is missing too. For example,
                                // "abc" gives null from toIntOrNull and "0" fails km > 0. A null
                                // or unparsable date string leads to "Выберите дату".
                                if (day == null) {
                                    vm.say("Выберите дату")
                                } else {
                                    // The note is trimmed, and a blank note becomes null, so "   "
                                    // saves no note at all.
                                    vm.addOdometer(km, day, note.value.trim().takeIf { it.isNotBlank() })
                                    // Only mileage and note are cleared after saving. The chosen
                                    // date stays, so several readings in a row can reuse the same
                                    // day.
                                    kmText.value = ""
                                    note.value = ""
                                }
                            } else vm.say("Введите пробег")

                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Записать") }
                }
            }
        }
    }
}
