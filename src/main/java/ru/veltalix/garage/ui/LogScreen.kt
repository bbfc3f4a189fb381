/*
 * Two Compose screens built on GarageViewModel state: a searchable work log grouped by month, and
 * an editor for a single record. The log filters the view model's records by a free-text query,
 * groups the matches by calendar month with the newest first, and renders each group through
 * MonthHeader and RecordItemContent, ending with RecordsSummary. The editor fills its form state
 * once, from an existing record, a draft built from a plan, or a blank record for the current car.
 * It passes the same MutableState holders to its top bar and field block, so edits made in either
 * place are seen by both.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.time.LocalDate
import ru.veltalix.garage.back
import ru.veltalix.garage.core.EmptyState
import ru.veltalix.garage.core.formatMoneyInput
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Record
import ru.veltalix.garage.data.Work
import ru.veltalix.garage.data.WorkKind

/**
 * Recomposes whenever vm.state emits; the search query lives only in this composition and resets
 * when the screen leaves it.
 */
@Composable
fun LogScreen(vm: GarageViewModel, nav: NavHostController) {
    val s by vm.state.collectAsState()
    var query by remember { mutableStateOf("") }

    val records = s.records
    // Keyed on records and query, so filtering reruns only when one of them changes. A blank query
    // returns the list unchanged. Otherwise the query is trimmed and lowercased, so "  Oil "
    // becomes "oil" and matches a title "Oil change".
    val filtered = remember(records, query) {
        if (query.isBlank()) records else {
            val q = query.trim().lowercase()
            records.filter {
                it.title.lowercase().contains(q) ||
                    it.parts?.lowercase()?.contains(q) == true ||
                    it.service?.lowercase()?.contains(q) == true ||
                    it.note?.lowercase()?.contains(q) == true
            }
        }
    }

    // Группировка по месяцам, свежие сверху; записи без даты попадают в конец
    val byMonth = remember(filtered) {
        // Each record is keyed by the first day of its month, so dates on the 3rd and the 28th of
        // one month share a group. An unparsable date gets LocalDate.MIN, which reverseOrder
        // places after every real month.
        filtered.groupBy { it.date.toDateOrNull()?.withDayOfMonth(1) ?: LocalDate.MIN }
            .toSortedMap(reverseOrder())
    }

    Scaffold(
        topBar = { GarageTopBar(s, vm, nav, pickedLabel = "Журнал работ") },
        floatingActionButton = {
            if (s.car != null) {
                // The button appears only when a car is selected, because a new blank record takes
                // its carId from s.car.
                ExtendedFloatingActionButton(
                    onClick = { nav.navigate("record/edit") },
                    icon = { Icon(Icons.Filled.Add, null) },
                    text = { Text("Запись") },
                )
            }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The search field depends on s.records rather than filtered. It therefore stays
            // visible when a query matches nothing, and the user can still change the query.
            if (s.records.isNotEmpty()) {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    label = { Text("Поиск по журналу") },
                    leadingIcon = { Icon(Icons.Filled.Search, null) },
                    singleLine = true, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
            // Checking s.records here separates a log with no records from a search with no
            // results, and the two cases get different texts.
            if (filtered.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    EmptyState(
                        title = if (s.records.isEmpty()) "Журнал пуст" else "Ничего не нашлось",
                        text = if (s.records.isEmpty())
                            "Записывайте всё, что делаете с машиной: замену масла, ремонт, покупку шин. Через год этот список отвечает на вопрос покупателя «а что тут менялось» лучше любых слов."
                        else "Попробуйте другое слово.",
                        icon = Icons.AutoMirrored.Filled.List,
                    )
                }
                // Leaves the Column early so the list below is not composed.
                return@Column
            }
            // The 96.dp bottom padding leaves space under the last item, where the floating button
            // sits.
            LazyColumn(contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 96.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                for ((month, items) in byMonth) {
                    // The header key is "m" followed by the month's date text, which is distinct
                    // for each month. MonthHeader returns a function that is called with this item
                    // scope.
                    item(key = "m$month") { MonthHeader(items, month)(this) }
                    // Items are keyed by record id, so ids must be unique across all groups,
                    // because LazyColumn rejects duplicate keys.
                    items(items.size, key = { items[it].id }) { i -> RecordItemContent(items, nav)(this, i) }
                }
                // RecordsSummary gets the filtered list, not all records.
                item { RecordsSummary(filtered)(this) }
            }
        }
    }
}

/**
 * A null recordId and a null planId create a new record. A recordId edits that record. A planId
 * alone starts a record drafted from that plan.
 */
@Composable
fun RecordEditScreen(vm: GarageViewModel, nav: NavHostController, recordId: String?, planId: String?) {
    // The State object itself is passed to the top bar and the fields, which read the current
    // value on their own.
    val garage = vm.state.collectAsState()
    val s by garage
    // Holders for the top bar and the fields below, which read and write them; the delegates
    // beside them serve this screen's own code.
    val loadedState = remember { mutableStateOf(false) }
    var loaded by loadedState
    val existingState = remember { mutableStateOf<Record?>(null) }
    var existing by existingState
    val planState = remember { mutableStateOf<Plan?>(null) }
    var plan by planState
    val previousState = remember { mutableStateOf<Record?>(null) }
    var previous by previousState
    val kindState = remember { mutableStateOf<WorkKind?>(null) }
    var kind by kindState
    val titleState = remember { mutableStateOf("") }
    var title by titleState
    val dateState = remember { mutableStateOf<String?>(null) }
    var date by dateState
    val kmTextState = remember { mutableStateOf("") }
    var kmText by kmTextState
    val partsState = remember { mutableStateOf("") }
    var parts by partsState
    val serviceState = remember { mutableStateOf("") }
    var service by serviceState
    val contactState = remember { mutableStateOf("") }
    var contact by contactState
    val costState = remember { mutableStateOf("") }
    var cost by costState
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    val showDeleteState = remember { mutableStateOf(false) }
    var showDelete by showDeleteState

    // Поля заполняются один раз: из существующей записи, из плана или пустой записью
    LaunchedEffect(recordId, planId, s.car?.id) {
        // The effect reruns when recordId, planId or the car id changes. Once the fields are
        // filled, this guard keeps later runs from overwriting the user's edits.
        if (loaded) return@LaunchedEffect
        // With no car yet the effect does nothing; it runs again when s.car?.id changes.
        val car = s.car ?: return@LaunchedEffect
        val r = if (recordId != null) {
            val found = vm.record(recordId)
            // A missing record shows a message and leaves the screen, and loaded stays false.
            if (found == null) { vm.say("Запись не найдена"); nav.back(); return@LaunchedEffect }
            existing = found
            found
        } else if (planId != null) {
            val p = vm.plan(planId)
            if (p == null) { vm.say("План не найден"); nav.back(); return@LaunchedEffect }
            plan = p
            // The plan is kept in planState, and the initial field values come from the draft that
            // draftRecord builds from it.
            vm.draftRecord(p)
        } else {
            // Defaults for a new record: today's date, the current mileage and an empty title.
            Record(carId = car.id, date = today().iso(), km = s.mileage.km, title = "")
        }
        kind = Work.of(r.kind)
        title = r.title
        date = r.date
        // A km value of 0 or less shows as an empty field instead of "0".
        kmText = if (r.km > 0) r.km.toString() else ""
        parts = r.parts ?: ""
        service = r.service ?: ""
        contact = r.serviceContact ?: ""
        cost = r.cost.formatMoneyInput()
        note = r.note ?: ""
        // Set after every field is assigned, so the form is composed only with complete values.
        loaded = true
    }

    // Для новой записи подгружается последняя запись того же вида
    LaunchedEffect(kind?.key, recordId) {
        // Reruns whenever the chosen kind changes, looking up the latest record of that kind for a
        // new record. When an existing record is being edited, previous stays null.
        previous = if (recordId == null) vm.lastOfKind(kind?.key) else null
    }

    // RecordEditTopBar returns a composable function that is invoked here at once with the shared
    // holders.
    Scaffold(
        topBar = {
            RecordEditTopBar(nav, garage, vm, existingState, planState, showDeleteState, dateState, kmTextState, titleState, kindState, partsState, serviceState, contactState, costState, noteState)()
        },
    ) { pad ->
        if (loaded) {
            Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())) {
                FormColumn {
                    RecordEditFieldsContent(planState, kindState, titleState, dateState, kmTextState, previousState, garage, partsState, serviceState, costState, contactState, noteState)()
                }
            }
        }
    }

    // Confirming deletes the loaded record through the view model and then navigates back.
    // Dismissing only clears showDelete.
    if (showDelete) {
        ConfirmDialog(
            title = "Удалить запись?",
            text = "Вместе с ней из истории пропадёт показание пробега, записанное этой работой.",
            onConfirm = {
                vm.deleteRecord(existing!!.id)
                nav.back()
            },
            onDismiss = { showDelete = false },
        )
    }
}
