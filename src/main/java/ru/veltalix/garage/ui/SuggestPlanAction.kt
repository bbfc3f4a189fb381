/*
 * Acts as a suspend function on a coroutine scope that fills a plan edit form: it asks the view
 * model for a suggested plan for the picked work kind and, when one comes back, passes it with
 * every form state holder to planEditApply.
 */
package ru.veltalix.garage.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.veltalix.garage.data.WorkKind

class SuggestPlanAction(
    private val vm: GarageViewModel,
    private val picked: WorkKind,
    private val kind: MutableState<WorkKind?>,
    private val title: MutableState<String>,
    private val dueDate: MutableState<String?>,
    private val dueKm: MutableState<String>,
    private val leadDays: MutableState<String>,
    private val leadKm: MutableState<String>,
    private val repeat: MutableState<Boolean>,
    private val repeatDays: MutableState<String>,
    private val repeatKm: MutableState<String>,
    private val note: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    // подставляет в форму план, предложенный для выбранного вида работ
    override suspend fun invoke(scope: CoroutineScope) {
        val s = vm.suggestPlan(picked)
        // A null suggestion leaves every form field as it was.
        if (s != null) planEditApply(kind, title, dueDate, dueKm, leadDays, leadKm, repeat, repeatDays, repeatKm, note, s)
    }
}
