/*
 * Lists the current car's maintenance plans by urgency and hosts the form that creates or edits
 * one plan. Pending plans come from the view model's state, while completed plans are read from a
 * repository flow keyed by the car id. The list screen only groups and renders these; taps leave
 * through navigation routes. The edit screen keeps each form field in its own MutableState and
 * shares those holders with the top bar and body builders. A LaunchedEffect loads the plan and
 * fills the holders through planEditApply before setting the loaded flag, so the form appears only
 * once it is filled.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.flowOf
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.back
import ru.veltalix.garage.core.DueBar
import ru.veltalix.garage.core.EmptyState
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.Chip
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.stateColor
import ru.veltalix.garage.core.stateTitle
import ru.veltalix.garage.data.Due
import ru.veltalix.garage.data.DueState
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.WorkKind
import ru.veltalix.garage.data.Work

/** План обслуживания: сгруппирован по срочности, просрочка сверху, выполненное — в конце. */
@Composable
fun PlansScreen(vm: GarageViewModel, nav: NavHostController) {
    val state = vm.state.collectAsState().value
    val repo = LocalApp.current.repo
    val car = state.car
    // Keying remember on the car id rebuilds the flow only when the car changes, not on every
    // state emission. With no car, an empty flow stands in, so the completed section stays empty.
    val doneFlow = remember(car?.id) {
        state.car?.id?.let { repo.donePlans(it) } ?: flowOf(emptyList())
    }
    val done = doneFlow.collectAsState(initial = emptyList()).value
    // This holds the MutableState object itself, not a delegate. That lets DoneHeader flip it, and
    // the LazyColumn re-reads .value on its next pass.
    var showDone = remember { mutableStateOf(false) }

    Scaffold(
        topBar = { GarageTopBar(state, vm, nav, "Что и когда сделать") },
        floatingActionButton = {
            if (car != null) {
                // Shown only when a car is selected, since a plan needs a car to belong to.
                ExtendedFloatingActionButton(
                    onClick = { nav.navigate("plan/edit") },
                    icon = { Icon(GarageIcons.plan, null) },
                    text = { Text("Новый план") },
                )
            }
        },
    ) { pad ->
        if (state.plans.isEmpty() && done.isEmpty()) {
            // The empty hint appears only when there are no pending plans and no completed ones. A
            // car with only completed plans still gets the list and its collapsible section.
            Box(
                Modifier.fillMaxSize().padding(pad),
                contentAlignment = Alignment.Center,
            ) {
                EmptyState(
                    "Планов нет",
                    "Заведите замену масла, сезонную смену шин и ТО — приложение посчитает сроки " +
                        "по вашему пробегу и напомнит заранее.",
                    GarageIcons.plan,
                )
            }
            // Returning from the content lambda skips building the LazyColumn entirely.
            return@Scaffold
        }
        val groups = state.plans.groupBy { it.state }
        // The 96 dp bottom padding leaves room under the last card where the floating button sits.
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Сначала то, что действительно просрочено.
            listOf(DueState.OVERDUE, DueState.NOW, DueState.SOON, DueState.LATER).forEach { st ->
                val list = groups[st].orEmpty()
                if (list.isNotEmpty()) {
                    // Header keys combine "h" with the enum name, for example "hOVERDUE", so they
                    // differ from one another across groups.
                    item(key = "h$st") { DueHeader(st, list) }
                    // Keying by plan id lets Compose keep each row's state when a plan moves
                    // between groups.
                    items(list.size, key = { list[it].plan.id }) { i ->
                        PlansScreenItem(list, nav, rememberUpdatedState(state))(this, i)
                    }
                }
            }
            if (done.isNotEmpty()) {
                item { DoneHeader(showDone, done) }
                // Completed rows are composed only while the toggle is on. Turning it off removes
                // them from the list rather than hiding them.
                if (showDone.value) items(done.size, key = { done[it].id }) { i ->
                    DoneItem(done[i])
                }
            }
        }
    }
}

/** Заголовок группы планов одного состояния. */
@Composable
private fun DueHeader(st: DueState, list: List<Due>) {
    // The group's plan count is shown on the right, for example "3" when three plans are in that
    // state.
    SectionTitle(stateTitle(st), right = list.size.toString())
}

/** Заголовок выполненных планов: по нажатию показывает или прячет их. */
@Composable
private fun DoneHeader(showDone: MutableState<Boolean>, done: List<Plan>) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Выполнено: ${done.size}", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        // This writes the state owned by PlansScreen, which is what makes the completed rows
        // appear or vanish.
        TextButton(onClick = { showDone.value = !showDone.value }) {
            Text(if (showDone.value) "Скрыть" else "Показать")
        }
    }
}

/** Выполненный план: название и дата выполнения. */
@Composable
private fun DoneItem(plan: Plan) {
    GarageCard {
        Text(plan.title, style = MaterialTheme.typography.titleMedium)
        Text(
            "Выполнено ${formatDate(plan.doneAt)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Действия строки плана: отметить выполнение (откроет запись журнала) и изменить план. */
@Composable
private fun PlanRowActions(onDone: () -> Unit, onOpen: () -> Unit) {
    // Both buttons are emitted straight into the caller's FlowRow, so they wrap onto a second line
    // when the card is narrow.
    FilledTonalButton(onClick = onDone) { Text("Выполнено") }
    OutlinedButton(onClick = onOpen) { Text("Изменить") }
}

/** Строка плана. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlanRow(due: Due, mileageKnown: Boolean, onOpen: () -> Unit, onDone: () -> Unit) {
    // The state colour tints both the chip and, except for LATER, the whole card.
    val color = stateColor(due.state)
    GarageCard(
        onClick = onOpen,
        color = if (due.state == DueState.LATER) null else color,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                due.plan.title, style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            Chip(stateTitle(due.state), color)
        }
        Text(
            dueLine(due),
            modifier = Modifier.padding(top = 4.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The date forecast appears only for mileage-based plans that still have kilometres left
        // and a projected date. With kmLeft at 0 or below, the plan is already due and the line is
        // dropped. When no mileage has been recorded yet, a placeholder replaces the date.
        if (due.byMileage && due.byKm != null && due.kmLeft != null && due.kmLeft > 0) {
            Text(
                if (mileageKnown) "Примерно к " + formatDate(due.byKm)
                else "Прогноз появится после записи пробега",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Plans without a computed progress value show no bar.
        if (due.progress != null) {
            Box(Modifier.padding(top = 10.dp)) {
                DueBar(due.progress, due.state)
            }
        }
        FlowRow(
            Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // onOpen serves both the card tap and the edit button, so the two lead to the same
            // place.
            PlanRowActions(onDone, onOpen)
        }
    }
}

/** Создание/редактирование плана обслуживания. */
@Composable
fun PlanEditScreen(vm: GarageViewModel, nav: NavHostController, planId: String?) {
    val state = vm.state.collectAsState().value
    // The top bar and form read the garage state through a State holder.
    val garage = rememberUpdatedState(state)
    // This scope is cancelled when the screen leaves composition, so work launched from the body
    // stops with it.
    val ui = rememberCoroutineScope()

    // Holders for the top bar and the form, which read and write them; the delegates beside them
    // serve this screen's own code.
    val existingState = remember { mutableStateOf<Plan?>(null) }
    var existing by existingState
    val loadedState = remember { mutableStateOf(false) }
    var loaded by loadedState

    val kind = remember { mutableStateOf<WorkKind?>(null) }
    val title = remember { mutableStateOf("") }
    val dueDate = remember { mutableStateOf<String?>(null) }
    val dueKm = remember { mutableStateOf("") }
    // Defaults for a new plan are held as text, since the fields edit strings: remind 14 days or
    // 500 km ahead.
    val leadDays = remember { mutableStateOf("14") }
    val leadKm = remember { mutableStateOf("500") }
    val repeat = remember { mutableStateOf(false) }
    val repeatDays = remember { mutableStateOf("") }
    val repeatKm = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState

    // This runs on entry and again if planId changes. With a null id, or when no plan is found,
    // the fields keep their defaults and existing stays null, which yields a blank form for a new
    // plan.
    LaunchedEffect(planId) {
        val ex = planId?.let { vm.plan(it) }
        if (ex != null) {
            existing = ex
            // The fields are filled before loaded is set, so the body never shows the defaults for
            // an existing plan.
            planEditApply(kind, title, dueDate, dueKm, leadDays, leadKm, repeat, repeatDays, repeatKm, note, ex)
        }
        loaded = true
    }

    Scaffold(
        topBar = {
            PlanEditTopBar(nav, garage, vm, existingState, confirmDeleteState, title, kind, dueKm, dueDate, leadDays, leadKm, repeat, repeatDays, repeatKm, note)()
        },
    ) { pad ->
        if (!loaded) {
            // The top bar is composed during loading, but the form is not.
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return@Scaffold
        }
        // The body receives the same holders as the top bar, so edits made in either place are
        // seen by both.
        PlanEditBody(loadedState, ui, vm, kind, existingState, title, dueDate, dueKm, leadDays, leadKm, repeat, repeatDays, repeatKm, note, garage)(pad)
    }

    // The dialog is drawn outside the Scaffold so it sits above both the top bar and the form.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Удалить план?",
            text = "Записи журнала останутся на месте — удалится только напоминание.",
            onConfirm = { vm.deletePlan(existing!!.id); nav.back() },
            onDismiss = { confirmDelete = false },
        )
    }
}

/** Fills the form from a plan: the one being edited, or one suggested from the journal. */
fun planEditApply(
    kindState: MutableState<WorkKind?>, titleState: MutableState<String>, dueDateState: MutableState<String?>,
    dueKmState: MutableState<String>, leadDaysState: MutableState<String>, leadKmState: MutableState<String>,
    repeatState: MutableState<Boolean>, repeatDaysState: MutableState<String>, repeatKmState: MutableState<String>,
    noteState: MutableState<String>, ex: Plan,
) {
    var kind by kindState
    var title by titleState
    var dueDate by dueDateState
    var dueKm by dueKmState
    var leadDays by leadDaysState
    var leadKm by leadKmState
    var repeat by repeatState
    var repeatDays by repeatDaysState
    var repeatKm by repeatKmState
    var note by noteState
    // Every field is overwritten, so anything typed earlier is replaced by the plan's values.
    val k = Work.of(ex.kind)
    kind = k
    title = ex.title
    dueDate = ex.dueDate
    // Nullable numbers become empty text, for example a null dueKm gives "" and 15000 gives
    // "15000".
    dueKm = ex.dueKm?.toString().orEmpty()
    leadDays = ex.leadDays.toString()
    leadKm = ex.leadKm.toString()
    // Repeat is on when either interval is set. For example, repeatDays 365 with repeatKm null
    // gives repeat true, repeatDays "365" and repeatKm "".
    repeat = ex.repeatDays != null || ex.repeatKm != null
    repeatDays = ex.repeatDays?.toString().orEmpty()
    repeatKm = ex.repeatKm?.toString().orEmpty()
    // A null note becomes empty text so the field always holds a string.
    note = ex.note.orEmpty()
}
