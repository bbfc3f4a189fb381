/*
 * Builds the editor top bar for a maintenance record and, on save, validates the form and stores
 * the result. Every field arrives as a state holder owned by the caller, so the save action reads
 * current values when clicked. The title shows whether an existing record, a plan being completed,
 * or a new entry is being edited, and a valid save goes through the view model before navigating
 * back.
 */
package ru.veltalix.garage.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ru.veltalix.garage.back
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.parseMoneyInput
import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Record
import ru.veltalix.garage.data.WorkKind

internal class RecordEditTopBar(private val nav: NavHostController, private val garage: State<GarageState>, private val vm: GarageViewModel, private val existingState: MutableState<Record?>, private val planState: MutableState<Plan?>, private val confirmDeleteState: MutableState<Boolean>, private val dateState: MutableState<String?>, private val kmTextState: MutableState<String>, private val titleState: MutableState<String>, private val kindState: MutableState<WorkKind?>, private val partsState: MutableState<String>, private val serviceState: MutableState<String>, private val contactState: MutableState<String>, private val costState: MutableState<String>, private val noteState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Delete is offered only for an existing record and just raises the confirmation flag, so
        // the deletion happens wherever that flag is observed.
        EditorTopBar(if (existingState.value != null) "Запись" else if (planState.value != null) "Выполнено" else "Новая запись", nav, if (existingState.value != null) {
            { confirmDeleteState.value = true }
        } else null, {
            val car = garage.value.car
            val date = dateState.value?.toDateOrNull()
            val kmDone = kmTextState.value.toIntOrNull()
            // A blank title falls back to the selected kind's title, so choosing a kind alone
            // passes the label check.
            val label = titleState.value.trim().ifBlank { kindState.value?.title.orEmpty() }
            // Checks run in this order and stop at the first failure with one message; unparsable,
            // zero or negative mileage is rejected.
            if (car == null) vm.say("Машина не выбрана")
            else if (label.isBlank()) vm.say("Укажите, что было сделано")
            else if (date == null) vm.say("Выберите дату")
            else if (kmDone == null || kmDone <= 0) vm.say("Укажите пробег")
            else {
                // Editing copies over the existing record, keeping fields not set here such as its
                // id; blank optional text is stored as null.
                val record = (existingState.value ?: Record(carId = car.id, date = date.iso(), km = kmDone, title = label)).copy(
                    carId = car.id,
                    date = date.iso(),
                    km = kmDone,
                    kind = kindState.value?.key,
                    title = label,
                    parts = partsState.value.trim().ifBlank { null },
                    service = serviceState.value.trim().ifBlank { null },
                    serviceContact = contactState.value.trim().ifBlank { null },
                    cost = costState.value.parseMoneyInput(),
                    note = noteState.value.trim().ifBlank { null },
                )
                // Completing a plan hands the record to completePlan instead of saveRecord; either
                // way the screen then pops back.
                planState.value?.let { vm.completePlan(it, record) } ?: vm.saveRecord(record)
                nav.back()
            }
        })
    }
}
