/*
 * Composable body of the plan editor that holds all the plan form's shared states and hands them,
 * with the coroutine scope, view model and GarageState, to PlanEditScreenContent. It is called
 * with the screen's padding and draws a scrolling form once loading is done.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.WorkKind

/**
 * Body of the plan editor screen. It receives the padding that has to be applied around the form.
 */
class PlanEditBody(private val loaded: MutableState<Boolean>, private val scope: CoroutineScope, private val vm: GarageViewModel, private val kind: MutableState<WorkKind?>, private val existing: MutableState<Plan?>, private val title: MutableState<String>, private val dueDate: MutableState<String?>, private val dueKm: MutableState<String>, private val leadDays: MutableState<String>, private val leadKm: MutableState<String>, private val repeat: MutableState<Boolean>, private val repeatDays: MutableState<String>, private val repeatKm: MutableState<String>, private val note: MutableState<String>, private val state: State<GarageState>) {
    /**
     * Reads loaded.value during composition, so the body recomposes and shows the form as soon as
     * the flag turns true.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Until loaded is true the body stays empty and no form field is drawn.
        if (loaded.value) {
            // Padding is applied before verticalScroll, so the insets sit outside the
            // scrolling area. The scroll position is remembered across recompositions.
            Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()), Arrangement.Top, Alignment.Start) {
                // A new PlanEditScreenContent is built on every recomposition and invoked at once
                // with the same states. Its fields get FormColumn's 16dp inset and 12dp spacing
                // inside the scrolling column.
                FormColumn { PlanEditScreenContent(scope, vm, kind, existing, title, dueDate, dueKm, leadDays, leadKm, repeat, repeatDays, repeatKm, note, state)() }
            }
        }
    }
}
