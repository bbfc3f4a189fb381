/*
 * Draws the plan editor's top bar and does the validating and saving of a plan. invoke picks the
 * heading and an optional delete action from whether an existing plan is set, then hands a
 * remembered save lambda to EditorTopBar. That lambda calls planEditOnSave. It validates the form,
 * builds a Plan from the existing plan or a fresh one, passes it to vm.savePlan and goes back.
 */
package ru.veltalix.garage.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.veltalix.garage.back
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.WorkKind

/**
 * Draws the plan editor's top bar. Every form field is a shared MutableState, so the save action
 * reads the current values when it runs rather than when it is built.
 */
class PlanEditTopBar(private val nav: NavHostController, private val state: State<GarageState>, private val vm: GarageViewModel, private val existing: MutableState<Plan?>, private val confirmDelete: MutableState<Boolean>, private val title: MutableState<String>, private val kind: MutableState<WorkKind?>, private val dueKm: MutableState<String>, private val dueDate: MutableState<String?>, private val leadDays: MutableState<String>, private val leadKm: MutableState<String>, private val repeat: MutableState<Boolean>, private val repeatDays: MutableState<String>, private val repeatKm: MutableState<String>, private val note: MutableState<String>) {
    /**
     * Reads existing.value during composition, so the heading and the delete action change once a
     * plan is loaded.
     */
    @Composable
    operator fun invoke() {
        // With no plan loaded the bar shows the new-plan title and passes no delete action.
        val heading = if (existing.value == null) "Новый план" else "План"
        val onDelete = if (existing.value == null) {
            null
        } else {
            // Remembered once, since it only captures confirmDelete. It raises the
            // confirmation flag and deletes nothing itself.
            remember { { confirmDelete.value = true } }
        }
        // The save lambda is rebuilt when state, vm or nav changes, so it never holds an old
        // one. Form fields are read at call time and need no key.
        val onSave = remember(state, vm, nav) {
            { planEditOnSave(vm, nav, state, title, kind, dueKm, dueDate, existing, leadDays, leadKm, repeat, repeatDays, repeatKm, note) }
        }
        EditorTopBar(heading, nav, onDelete, onSave)
    }

    companion object {
        /**
         * Checks run in order: car, then title, then due term. The first failure is reported
         * through say, and nothing is saved and there is no navigation.
         */
        private fun planEditOnSave(vm: GarageViewModel, nav: NavHostController, state: State<GarageState>, title: MutableState<String>, kind: MutableState<WorkKind?>, dueKm: MutableState<String>, dueDate: MutableState<String?>, existing: MutableState<Plan?>, leadDays: MutableState<String>, leadKm: MutableState<String>, repeat: MutableState<Boolean>, repeatDays: MutableState<String>, repeatKm: MutableState<String>, note: MutableState<String>) {
            // Read from the current GarageState at save time, so the plan goes to whichever car is
            // selected then.
            val car = state.value.car
            // A blank title falls back to the kind's title. With no kind it stays empty and is
            // rejected below.
            val t = title.value.trim().ifBlank { kind.value?.title ?: "" }
            // Blank or non-integer text gives null, so "12 000" and "12,5" both count as no
            // mileage.
            val km = dueKm.value.toIntOrNull()
            // A null or unparseable date also counts as no date.
            val date = dueDate.value?.toDateOrNull()
            if (car == null) {
                vm.say("Машина не выбрана")
            } else if (t.isBlank()) {
                vm.say("Укажите, что запланировано")
            } else if (km == null && date == null) {
                vm.say("Задайте срок: дату, пробег или оба")
            } else {
                // Editing copies the existing plan, so fields not set here are kept. A new plan
                // starts from the car id and title.
                val base = existing.value ?: Plan(carId = car.id, title = t)
                // With no kind picked this is null, and the copy below writes it over any kind the
                // existing plan had.
                val kindKey = kind.value?.key
                // The date is written back in ISO form from the parsed value, not from the raw
                // text.
                val dueDateIso = date?.iso()
                val leadDaysInput = leadDays.value.toIntOrNull()
                // Empty or non-numeric input gives 14. Otherwise it is clamped, so "400" becomes
                // 365 and "-3" becomes 0.
                val leadDaysValue = if (leadDaysInput != null) leadDaysInput.coerceIn(0, 365) else 14
                val leadKmInput = leadKm.value.toIntOrNull()
                // The default is 500 km, and the range is 0 to 20000.
                val leadKmValue = if (leadKmInput != null) leadKmInput.coerceIn(0, 20000) else 500
                // With repeat off, both repeat values are saved as null even if text was typed.
                val repeatDaysValue = if (repeat.value) repeatDays.value.toIntOrNull() else null
                val repeatKmValue = if (repeat.value) repeatKm.value.toIntOrNull() else null
                // A note that trims to empty is saved as null.
                val n = note.value.trim()
                // carId is set from the current car even when editing. Fields not listed here come
                // from base.
                vm.savePlan(
                    base.copy(carId = car.id, kind = kindKey, title = t, dueDate = dueDateIso, dueKm = km, repeatDays = repeatDaysValue, repeatKm = repeatKmValue, leadDays = leadDaysValue, leadKm = leadKmValue, note = n.ifBlank { null })
                )
                // Returns to the previous screen only after savePlan has been called.
                nav.back()
            }
        }
    }
}
