package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.WorkKind

/**
 * Body of the plan editor screen. It receives the padding that has to be applied around the form.
 */
class PlanEditScreen3(private val loaded: MutableState<Boolean>, private val scope: CoroutineScope, private val vm: GarageViewModel, private val kind: MutableState<WorkKind?>, private val existing: MutableState<Plan?>, private val title: MutableState<String>, private val dueDate: MutableState<String>, private val dueKm: MutableState<String>, private val leadDays: MutableState<String>, private val leadKm: MutableState<String>, private val repeat: MutableState<Boolean>, private val repeatDays: MutableState<String>, private val repeatKm: MutableState<String>, private val note: MutableState<String>, private val state: State<GarageState>) : Function3<PaddingValues, Composer, Int, Unit> {
    override fun invoke(p1: PaddingValues, `$composer`: Composer, `$changed`: Int) {
        var `$changed` = `$changed`
        // When the caller has not reported the padding's status, it is compared here: 4 means
        // changed, 2 means the same.
        if ((`$changed` and 6) == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(`p1`)) 4 else 2
        }
        // Skips only when the padding is known unchanged and the composer allows skipping.
        if ((`$changed` and 19) == 18 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-396996659, `$changed`, -1, "ru.veltalix.garage.ui.PlanEditScreen.<anonymous> (PlansScreen.kt:275)")
            }
            // Until loaded is true the body stays empty and no form field is drawn.
            if (planEditLoaded(loaded)) {
                // Padding is applied before verticalScroll, so the insets sit outside the
                // scrolling area. The scroll position is remembered across recompositions.
                Column(Modifier.fillMaxSize().padding(`p1`).verticalScroll(rememberScrollState(0, `$composer`, 0, 1)), Arrangement.Top, Alignment.Start) {
                    FormColumn(null, rememberComposableLambda(1378548491, true, planEditFormContent(scope, vm, kind, existing, title, dueDate, dueKm, leadDays, leadKm, repeat, repeatDays, repeatKm, note, state), `$composer`, 54), `$composer`, 48, 1)
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
