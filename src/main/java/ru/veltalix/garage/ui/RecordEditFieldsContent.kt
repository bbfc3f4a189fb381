/*
 * Lays out the record form as a composable that reads and writes states owned by the caller, so
 * the class keeps no state of its own. Calling the instance during composition draws the fields in
 * order, and every input writes straight back into its MutableState, which makes the form
 * recompose from the new values. The picked kind feeds both the title autofill and the parts
 * placeholder. The previous record and the mileage text drive the summary line under the date row,
 * and garageState is only read, as a mileage fallback.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.kmAgo
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Record
import ru.veltalix.garage.data.Work
import ru.veltalix.garage.data.WorkKind

/// Content of the record form: kind → what was done → date+km → parts → service, cost, contact, note.
internal class RecordEditFieldsContent(
    private val planState: MutableState<Plan?>,
    private val kindState: MutableState<WorkKind?>,
    private val titleState: MutableState<String>,
    private val dateState: MutableState<String?>,
    private val kmTextState: MutableState<String>,
    private val previousState: MutableState<Record?>,
    private val garageState: State<GarageState>,
    private val partsState: MutableState<String>,
    private val serviceState: MutableState<String>,
    private val costState: MutableState<String>,
    private val contactState: MutableState<String>,
    private val noteState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The plan hint card appears only while a plan is set. It receives the MutableState
        // itself, not the plan value.
        planState.takeIf { it.value != null }?.let {
            GarageCard {
                RecordEditPlanHint(planState)
            }
        }

        // Kind of work — optional. Picking it autofills the title below (still editable).
        PickerField(
            "Вид работы",
            kindState.value,
            Work.ALL,
            { it.title },
            { picked ->
                kindState.value = picked
                // Autofill the title only while it is empty or still holds another item's
                // generic title — never overwrite a title the user typed themselves.
                if (titleState.value.isBlank() || Work.ALL.any { item -> item.title == titleState.value }) {
                    // For example, if the title still holds the title of the previously picked
                    // kind, picking another kind replaces it, while custom text such as a typed
                    // note stays unchanged.
                    titleState.value = picked.title
                }
            },
            groupOf = { it.group },
            placeholder = "Необязательно"
        )
        // What was done — editable, seeded from the picked kind.
        Field(
            "Что сделано",
            titleState.value,
            { titleState.value = it },
            placeholder = "Замена масла ДВС",
            required = true
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            DateField(
                "Дата", dateState.value, { dateState.value = it }, Modifier.weight(1f)
            )
            NumberField(
                "Пробег", kmTextState.value, { kmTextState.value = it },
                Modifier.weight(1f), suffix = "км", singleLine = true
            )
        }
        // Echo the previous record along with the distance covered since it.
        previousState.value?.let { prev ->
            val currentKm = kmTextState.value.toIntOrNull() ?: garageState.value.mileage.km
            val diff = currentKm - prev.km
            // For example, a previous km of 50000 and a typed 57500 give a diff of 7500, which is
            // appended through kmAgo. A diff of zero or less adds nothing.
            val ago = if (diff > 0) " — ${kmAgo(diff)}" else ""
            // The service follows after a comma and the parts after a period, and whichever of
            // them is null is left out of the line.
            val line =
                "В прошлый раз: ${formatDate(prev.date)}, ${km(prev.km)}$ago" +
                    (prev.service?.let { ", $it" } ?: "") +
                    (prev.parts?.let { ". $it" } ?: "")
            Text(
                line,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The placeholder uses the picked kind's partsHint and falls back to the generic text when
        // there is no kind or no hint.
        Field(
            "Что залито и поставлено",
            partsState.value,
            { partsState.value = it },
            placeholder = kindState.value?.partsHint ?: "Марка, объём, артикулы",
            singleLine = false
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Field(
                "Сервис", serviceState.value,
                { serviceState.value = it }, Modifier.weight(1f), placeholder = "Или «сам»"
            )
            MoneyField(
                "Стоимость", costState.value,
                { costState.value = it }, Modifier.weight(1f)
            )
        }
        // A text keyboard is used because the value may be a phone number or an address.
        Field(
            "Телефон или адрес сервиса", contactState.value,
            { contactState.value = it }, keyboard = KeyboardType.Text
        )
        Field(
            "Заметка", noteState.value, { noteState.value = it },
            singleLine = false
        )
    }
}
