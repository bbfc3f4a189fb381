package ru.veltalix.garage.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavHostController
import kotlin.ranges.coerceIn
import kotlin.text.isBlank
import kotlin.text.toIntOrNull
import kotlin.text.trim
import ru.veltalix.garage.back
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.WorkKind

/**
 * Draws the plan editor's top bar. Every form field is a shared MutableState, so the save action
 * reads the current values when it runs rather than when it is built.
 */
class PlanEditScreen2(private val nav: NavHostController, private val state: State<GarageState>, private val vm: GarageViewModel, private val existing: MutableState<Plan?>, private val confirmDelete: MutableState<Boolean>, private val title: MutableState<String>, private val kind: MutableState<WorkKind?>, private val dueKm: MutableState<String>, private val dueDate: MutableState<String>, private val leadDays: MutableState<String>, private val leadKm: MutableState<String>, private val repeat: MutableState<Boolean>, private val repeatDays: MutableState<String>, private val repeatKm: MutableState<String>, private val note: MutableState<String>) : Function2<Composer, Int, Unit> {
    override fun invoke(`$composer`: Composer, `$changed`: Int) {
        // Skips only when the inputs are reported unchanged (bits 3 equal to 2) and the composer
        // allows skipping.
        if ((`$changed` and 3) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(677088056, `$changed`, -1, "ru.veltalix.garage.ui.PlanEditScreen.<anonymous> (PlansScreen.kt:240)")
            }
            // With no plan loaded the bar shows the new-plan title and passes no delete action.
            val tb = if (planEditExisting(existing) == null) "Новый план" else "План"
            val nav = nav
            val plan = planEditExisting(existing)
            `$composer`.startReplaceGroup(2141565400)
            val onDelete1 = (if (plan == null) {
                null
            } else {
                val confirmDelete = confirmDelete
                `$composer`.startReplaceGroup(5004770)
                val it = `$composer`.rememberedValue()
                // Remembered once, since it only captures confirmDelete. It raises the
                // confirmation flag and deletes nothing itself.
                val onDelete = if (it == Composer.Empty) {
                    val value = { planEditSetConfirmDelete(confirmDelete, true) }
                    `$composer`.updateRememberedValue(value)
                    value
                } else {
                    it
                }
                `$composer`.endReplaceGroup()
                onDelete
            }) as Function0<Unit>?
            `$composer`.endReplaceGroup()
            `$composer`.startReplaceGroup(-1224400529)
            // The save lambda is rebuilt when state, vm or nav changes, so it never holds an old
            // one. Form fields are read at call time and need no key.
            val invalid = `$composer`.changed(state) or `$composer`.changedInstance(vm) or `$composer`.changedInstance(nav)
            var onSave = `$composer`.rememberedValue()
            if (invalid || onSave == Composer.Empty) {
                val value = { planEditOnSave(vm, nav, state, title, kind, dueKm, dueDate, existing, leadDays, leadKm, repeat, repeatDays, repeatKm, note) }
                `$composer`.updateRememberedValue(value)
                onSave = value
            }
            `$composer`.endReplaceGroup()
            val nav1 = nav
            EditorTopBar(tb, nav1, onDelete1, onSave as Function0<Unit>, `$composer`, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        /**
         * Checks run in order: car, then title, then due term. The first failure is reported
         * through say, and nothing is saved and there is no navigation.
         */
        private fun planEditOnSave(`$vm`: GarageViewModel, `$nav`: NavHostController, `$state`: State<GarageState>, `$title`: MutableState<String>, `$kind`: MutableState<WorkKind?>, `$dueKm`: MutableState<String>, `$dueDate`: MutableState<String>, `$existing`: MutableState<Plan?>, `$leadDays`: MutableState<String>, `$leadKm`: MutableState<String>, `$repeat`: MutableState<Boolean>, `$repeatDays`: MutableState<String>, `$repeatKm`: MutableState<String>, `$note`: MutableState<String>) {
            val car = planEditState(`$state`).car
            // A blank title falls back to the kind's title. With no kind it stays empty and is
            // rejected below.
            val t = planEditTitle(`$title`).trim().toString().ifBlank { planEditKind(`$kind`)?.title ?: "" }
            val km = planEditDueKm(`$dueKm`).toIntOrNull()
            val date = planEditDueDate(`$dueDate`)?.toDateOrNull()
            if (car == null) {
                `$vm`.say("Машина не выбрана")
            } else if (t.isBlank()) {
                `$vm`.say("Укажите, что запланировано")
            } else if (km == null && date == null) {
                `$vm`.say("Задайте срок: дату, пробег или оба")
            } else {
                // Editing copies the existing plan, so fields not set here are kept. A new plan
                // starts from the car id and title.
                val base = planEditExisting(`$existing`) ?: Plan(carId = car.id, title = t)
                val carId = car.id
                val k = planEditKind(`$kind`)
                val str = if (k != null) k.key else null
                val str2 = if (date != null) date.iso() else null
                val leadDaysInput = planEditLeadDays(`$leadDays`).toIntOrNull()
                // Empty or non-numeric input gives 14. Otherwise it is clamped, so "400" becomes
                // 365 and "-3" becomes 0.
                val leadDaysValue = if (leadDaysInput != null) leadDaysInput.coerceIn(0, 365) else 14
                val leadKmInput = planEditLeadKm(`$leadKm`).toIntOrNull()
                // The default is 500 km, and the range is 0 to 20000.
                val leadKmValue = if (leadKmInput != null) leadKmInput.coerceIn(0, 20000) else 500
                // With repeat off, both repeat values are saved as null even if text was typed.
                val repeatDaysValue = if (planEditRepeat(`$repeat`)) planEditRepeatDays(`$repeatDays`).toIntOrNull() else null
                val repeatKmValue = if (planEditRepeat(`$repeat`)) planEditRepeatKm(`$repeatKm`).toIntOrNull() else null
                val n = planEditNote(`$note`).trim().toString()
                `$vm`.savePlan(
                    base.copy(carId = carId, kind = str, title = t, dueDate = str2, dueKm = km, repeatDays = repeatDaysValue, repeatKm = repeatKmValue, leadDays = leadDaysValue, leadKm = leadKmValue, note = n.ifBlank { null })
                )
                // Returns to the previous screen only after savePlan has been called.
                back(`$nav`)
            }
        }
    }
}
