/*
 * Renders the plan editing form as a Compose layout whose every value lives in caller-owned
 * MutableState holders, so each edit writes straight back into those holders and recomposition
 * redraws the form. Picking a work kind drives the rest. For a new plan it launches a suggestion
 * step in the supplied coroutine scope, which receives the same holders to fill. For an existing
 * plan it only adjusts the title. The due-mileage hint reads the shared GarageState to compare the
 * entered threshold with current mileage, and the repeat interval fields appear only while the
 * repeat switch is on.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.km
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Forecast
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Work
import ru.veltalix.garage.data.WorkKind

/**
 * Keeps no state of its own. Everything it shows and edits sits in the holders the caller passes
 * in, so another instance built over the same holders shows the same form.
 */
class PlanEditScreenContent(
    private val scope: CoroutineScope,
    private val vm: GarageViewModel,
    private val kindDelegate: MutableState<WorkKind?>,
    private val existingDelegate: MutableState<Plan?>,
    private val titleDelegate: MutableState<String>,
    private val dueDateDelegate: MutableState<String?>,
    private val dueKmDelegate: MutableState<String>,
    private val leadDaysDelegate: MutableState<String>,
    private val leadKmDelegate: MutableState<String>,
    private val repeatDelegate: MutableState<Boolean>,
    private val repeatDaysDelegate: MutableState<String>,
    private val repeatKmDelegate: MutableState<String>,
    private val noteDelegate: MutableState<String>,
    private val stateDelegate: State<GarageState>,
) {
    /**
     * Emits its fields one after another with no layout container of its own, so their arrangement
     * comes from wherever the caller invokes it.
     */
    @Composable
    operator fun invoke() {
        PickerField(
            "Вид работы",
            kindDelegate.value,
            Work.ALL,
            { it.title },
            { value: WorkKind ->
                kindDelegate.value = value
                // A null existing plan marks creation mode, which is the only case where picking a
                // kind fills in the terms.
                if (existingDelegate.value == null) {
                    // A new plan takes its terms from the last journal entry of the same kind
                    scope.launch {
                        // The action gets the picked kind and all the holders it may overwrite,
                        // and is invoked with the launched coroutine's scope. It runs after this
                        // click handler returns, so its writes land after kindDelegate has already
                        // changed.
                        SuggestPlanAction(
                            vm,
                            value,
                            kindDelegate,
                            titleDelegate,
                            dueDateDelegate,
                            dueKmDelegate,
                            leadDaysDelegate,
                            leadKmDelegate,
                            repeatDelegate,
                            repeatDaysDelegate,
                            repeatKmDelegate,
                            noteDelegate
                        )(this)
                    }
                } else if (titleDelegate.value.isNotBlank()) {
                    // A title typed by the user stays; a stock work title follows the picked kind
                    val known = Work.ALL
                    // A match against any stock title counts. Switching from one kind to another
                    // replaces a title left at the old kind's stock text, while any other
                    // non-blank text is kept.
                    val knowsTitle = known
                        .any { item -> item.title == titleDelegate.value }
                    if (knowsTitle) {
                        titleDelegate.value = value.title
                    }
                } else {
                    // A blank title always takes the picked kind's title.
                    titleDelegate.value = value.title
                }
            },
            groupOf = { it.group },
        )
        // The prompt disappears as soon as a kind is chosen, and it is never shown when editing an
        // existing plan.
        if (existingDelegate.value == null &&
            kindDelegate.value == null
        ) {
            Text(
                "Выберите вид работы — приложение подставит сроки от прошлой такой же записи в журнале.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Field(
            "Что запланировано",
            titleDelegate.value,
            { titleDelegate.value = it },
            capitalize = true
        )
        Text(
            "Срок задаётся датой, пробегом или обоими сразу. Когда заданы оба, сработает то, что наступит раньше, — так же, как написано в регламенте обслуживания.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            DateField(
                "К дате",
                dueDateDelegate.value,
                { dueDateDelegate.value = it },
                Modifier.weight(1f),
                true
            )
            NumberField(
                "На пробеге",
                dueKmDelegate.value,
                { dueKmDelegate.value = it },
                Modifier.weight(1f),
                suffix = "км"
            )
        }
        // A blank or non-numeric due mileage, or a mileage with basis NONE, hides the hint
        // entirely.
        if (dueKmDelegate.value.toIntOrNull() != null &&
            stateDelegate.value.mileage.basis != Basis.NONE
        ) {
            // The condition above guarantees the entry parses here, so the fallback of zero is not
            // reached.
            val diff = (dueKmDelegate.value.toIntOrNull() ?: 0) -
                stateDelegate.value.mileage.km
            // With a due mileage of 60000 and current km of 57500, diff is 2500 and the hint names
            // the distance left. With 55000, diff is -2500 and the else branch reports it as
            // passed by 2500. A diff of exactly 0 also falls to the else branch.
            val hint = if (diff > 0) {
                val date = Forecast.dateAtKm(
                    stateDelegate.value.mileage,
                    dueKmDelegate.value.toInt()
                )
                // When the forecast returns no date for the threshold, the sentence simply ends
                // after the distance.
                val text = if (date == null) "" else ", примерно " + formatDate(date)
                "От текущего пробега это " + km(diff) + text
            } else {
                "Порог уже пройден на " + km(-diff)
            }
            Text(
                hint,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        HorizontalDivider()
        Text(
            "Когда напомнить",
            style = MaterialTheme.typography.titleSmall
        )
        // The two lead values are independent fields for days and kilometres, and they are kept as
        // raw text like every other number here.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            NumberField(
                "За",
                leadDaysDelegate.value,
                { leadDaysDelegate.value = it },
                Modifier.weight(1f),
                suffix = "дней"
            )
            NumberField(
                "За",
                leadKmDelegate.value,
                { leadKmDelegate.value = it },
                Modifier.weight(1f),
                suffix = "км"
            )
        }
        HorizontalDivider()
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Повторять",
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    "После выполнения следующий срок поставится сам — от даты и пробега работы",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Toggling the switch only flips the holder. The interval rows below react to it on
            // the next recomposition.
            Switch(
                repeatDelegate.value,
                { repeatDelegate.value = it }
            )
        }
        // Hiding the interval fields does not clear repeatDaysDelegate or repeatKmDelegate, so
        // values typed earlier remain in the holders while repeat is off.
        if (repeatDelegate.value) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                NumberField(
                    "Каждые",
                    repeatDaysDelegate.value,
                    { repeatDaysDelegate.value = it },
                    Modifier.weight(1f),
                    suffix = "дней"
                )
                NumberField(
                    "Каждые",
                    repeatKmDelegate.value,
                    { repeatKmDelegate.value = it },
                    Modifier.weight(1f),
                    suffix = "км"
                )
            }
        }
        // The note field is multi-line, unlike the title field, and writes every change directly
        // to noteDelegate.
        Field(
            "Заметка",
            noteDelegate.value,
            { noteDelegate.value = it },
            singleLine = false
        )
    }
}
