/*
 * Renders the plan title, then a smaller muted note on what saving will do to that plan.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.data.Plan

// Shows which plan the record closes and whether it will be rescheduled.
@Composable
internal fun RecordEditPlanHint(
    planState: MutableState<Plan?>,
) {
    // Callers must show this only while planState holds a plan, because a null value throws here.
    // Reading value also recomposes the hint when the state changes.
    val plan = planState.value!!
    Text(
        text = "Закрывается план «${plan.title}»",
        style = MaterialTheme.typography.titleSmall,
    )
    Text(
        text = when {
            // Either interval makes the plan recurring: repeatKm = 10000 with repeatDays null
            // still gets the reschedule text.
            plan.repeatKm != null || plan.repeatDays != null ->
                "После сохранения следующий срок поставится сам — от этой даты и пробега."
            else ->
                "План разовый: после сохранения он уйдёт в выполненные."
        },
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(top = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
