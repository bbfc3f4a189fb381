/*
 * Draws the main screen for the selected car, or a welcome or empty state when no car is selected.
 * CarScreen reads the view model's state once per recomposition and hands that snapshot to the
 * cards below it: mileage, urgent and upcoming plans and documents, the next plan, spending, and
 * the three newest records. Each card only displays data and navigates through the shared
 * NavHostController. The plain helpers subtitleOf, mileageNote and dueLine build the text lines
 * from the snapshot without touching any state.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.Chip
import ru.veltalix.garage.core.DueBar
import ru.veltalix.garage.core.EmptyState
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.core.decimal
import ru.veltalix.garage.core.days
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.money
import ru.veltalix.garage.core.records
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.stateColor
import ru.veltalix.garage.core.stateTitle
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.DocDue
import ru.veltalix.garage.data.Due
import ru.veltalix.garage.data.Record
import ru.veltalix.garage.notify.Routes
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs

/** Главный экран: машина, кнопки, контекстные карточки состояния. */
@Composable
fun CarScreen(vm: GarageViewModel, nav: NavHostController) {
    // Both the State holder and its delegated value are kept, because the two section-title items
    // receive the holder itself rather than the current snapshot.
    val garageState = vm.state.collectAsState()
    val state by garageState
    val car = state.car

    Scaffold(
        topBar = { GarageTopBar(state, vm, nav, subtitle = car?.let { subtitleOf(it) }) },
        floatingActionButton = {
            if (car != null) {
                // The button exists only while a car is selected, so the record editor is never
                // opened without one.
                ExtendedFloatingActionButton(
                    onClick = { nav.navigate("record/edit") },
                    icon = { Icon(GarageIcons.wrench, null) },
                    text = { Text("Работа") },
                )
            }
        },
    ) { pad ->
        if (car == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                // An empty garage (once loaded) greets with the first steps.
                if (!state.loading && state.cars.isEmpty()) {
                    // "Restore from a copy" simply opens the settings route.
                    WelcomeScreen(onAdd = { nav.navigate("car/edit") }, onRestore = { nav.navigate("settings") })
                } else {
                    // This covers the loading phase and the case where cars exist but none is
                    // selected.
                    EmptyState("Машина не выбрана", "Добавьте автомобиль в разделе «Машины».")
                }
            }
            // Leaving the content lambda here means the list below is only built when car is
            // non-null.
            return@Scaffold
        }
        // The 96 dp bottom padding gives the last item room to scroll out from under the floating
        // button.
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { MileageCard(state, nav) }

            // Urgent plans and urgent documents share one header, with plans listed first; the
            // header is shown if either list has entries.
            if (state.urgentPlans.isNotEmpty() || state.urgentDocs.isNotEmpty()) {
                item { SectionTitle("Пора сделать") }
                // Keys come from plan ids, so item identity survives reordering; LazyColumn
                // rejects duplicate keys, so ids must be unique across the whole list.
                items(state.urgentPlans.size, key = { state.urgentPlans[it].plan.id }) {
                    UrgentPlanItemContent(state.urgentPlans, nav)(this, it)
                }
                items(state.urgentDocs.size, key = { state.urgentDocs[it].document.id }) {
                    UrgentDocItemContent(state.urgentDocs, nav)(this, it)
                }
            }
            if (state.soonPlans.isNotEmpty()) {
                item { SectionTitle("Скоро") }
                items(state.soonPlans.size, key = { state.soonPlans[it].plan.id }) {
                    SoonPlanItemContent(state.soonPlans, nav)(this, it)
                }
            }
            // The next plan is shown only as a fallback. If there are no urgent or soon plans but
            // three plans exist, only plans[0] gets a card here.
            if (state.urgentPlans.isEmpty() && state.soonPlans.isEmpty() && state.plans.isNotEmpty()) {
                item { PlansSectionTitleItem(garageState) }
                // The "next-" prefix keeps this string key apart from the raw ids used as keys in
                // other sections.
                state.plans.firstOrNull()?.let { next ->
                    item(key = "next-${next.plan.id}") { PlanCardItem(next, nav) }
                }
            }
            // This block also appears while urgent documents are listed, because it depends on
            // plans alone.
            if (state.plans.isEmpty()) {
                item {
                    EmptyState(
                        "Плановых работ пока нет",
                        "Раздел «Работы» подготовит купленную машину — добавьте первую.",
                        action = { Button(onClick = { nav.navigate(Routes.PLANS) }) { Text("К работам") } },
                    )
                }
            }
            item { SpendingCard(state) }
            if (state.records.isNotEmpty()) {
                item { RecordsSectionTitleItem(garageState) }
                // Only the first three records in the order the state holds them are shown.
                val recent = state.records.take(3)
                items(recent.size, key = { recent[it].id }) {
                    RecentRecordItemContent(recent, nav)(this, it)
                }
            }
        }
    }
}

/**
 * Make and model are joined first, then joined with year and plate. For example, make "X", no
 * model, year 2015 and no plate give "X · 2015"; if every field is null the result is "", which
 * ifBlank turns into null, so the top bar gets no subtitle.
 */
private fun subtitleOf(car: Car): String? = listOfNotNull(car.make, car.model).joinToString(" ").ifBlank { null }.let { main ->
    listOfNotNull(main, car.year?.toString(), car.plate).joinToString(" · ").ifBlank { null }
}

@Composable
internal fun MileageCard(state: GarageState, nav: NavHostController) {
    val mileage = state.mileage
    // Tapping the card and tapping the "Записать" button below both open the odometer screen.
    GarageCard(onClick = { nav.navigate("odometer") }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    if (mileage.basis == Basis.NONE) "Пробег не задан" else km(mileage.km),
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text(mileageNote(state), Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall,
                    color = if (mileage.stale) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant)
            }
            val photo = state.car?.photo
            if (photo != null) {
                // The photo is loaded from the app-wide photo store taken from LocalApp; without a
                // photo a generic car icon is drawn instead.
                val app = LocalApp.current
                LocalImage(photo, app.photos,
                    Modifier.size(64.dp).clip(RoundedCornerShape(10.dp)), 400)
            } else {
                Icon(GarageIcons.car, null, Modifier.size(44.dp),
                    tint = MaterialTheme.colorScheme.outline)
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { nav.navigate("odometer") }) {
                Icon(GarageIcons.gauge, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Записать")
            }
        }
    }
}

private fun mileageNote(state: GarageState): String {
    val mileage = state.mileage
    // The order of the branches matters. NONE wins over everything, and staleness wins over
    // estimation. ASSUMED estimates quote the car's own yearlyKm (0 if the car is null), while
    // other estimates quote the yearly rate carried by the mileage.
    return when {
        mileage.basis == Basis.NONE ->
            "Запишите показание одометра — от него считаются сроки работ"
        mileage.stale ->
            "Замер ${formatDate(mileage.measuredOn)}, ${days(mileage.staleDays)} назад — оценка приблизительная"
        mileage.basis == Basis.ASSUMED && mileage.estimated ->
            "Оценка по ${km(state.car?.yearlyKm ?: 0)} в год · замер ${km(mileage.measuredKm)} ${formatDate(mileage.measuredOn)}"
        mileage.estimated ->
            "Примерно · замер ${km(mileage.measuredKm)} ${formatDate(mileage.measuredOn)} · ${km(mileage.yearlyKm)} в год"
        else -> "Замер ${formatDate(mileage.measuredOn)} · ${km(mileage.yearlyKm)} в год"
    }
}

@Composable
fun PlanCard(due: Due, onClick: () -> Unit) {
    // One tone, taken from the due state, colours both the card and its chip, so the two always
    // agree.
    val tone = stateColor(due.state)
    GarageCard(onClick = onClick, color = tone) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(due.plan.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Chip(stateTitle(due.state), tone)
        }
        Text(dueLine(due), Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        // progress is read as a non-null value inside the block; the bar is left out entirely when
        // there is no progress.
        if (due.progress != null) Box(Modifier.padding(top = 10.dp)) { DueBar(due.progress, due.state) }
    }
}

fun dueLine(due: Due): String {
    // Up to two parts are collected, one for kilometres and one for the date, and then joined with
    // " · ".
    val parts = mutableListOf<String>()
    due.kmLeft?.let { left ->
        parts += if (left > 0) "осталось ${km(left)}" else "перебег ${km(-left)}"
    }
    due.byDate?.let { date ->
        val days = due.daysLeftTo(date)
        parts += when {
            days == null -> formatDate(date)
            // For a date five days ahead this gives "срок <date> — ещё " plus days(5). A date
            // three days in the past gives the overdue text with days(3), via abs.
            days > 0 -> "срок ${formatDate(date)} — ещё ${days(days)}"
            days == 0 -> "срок сегодня"
            else -> "просрочено на ${days(abs(days))}"
        }
    }
    // Only the first character is uppercased, so "осталось …" becomes "Осталось …" and the rest of
    // the line keeps its case.
    return if (parts.isEmpty()) "Срок не задан" else parts.joinToString(" · ").replaceFirstChar { it.uppercase() }
}

/** Дней от сегодняшней даты до [date]; отрицательное значение — срок уже прошёл. */
private fun Due.daysLeftTo(date: LocalDate): Int? = ChronoUnit.DAYS.between(today(), date).toInt()

@Composable
fun DocCard(due: DocDue, onClick: () -> Unit) {
    // As in PlanCard, the state colour is shared by the card and the chip; a document without an
    // expiry date shows "Срок не задан".
    val tone = stateColor(due.state)
    GarageCard(onClick = onClick, color = tone) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(due.document.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Chip(stateTitle(due.state), tone)
        }
        Text(due.expires?.let { "Действует до ${formatDate(it)}" } ?: "Срок не задан",
            Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun SpendingCard(state: GarageState) {
    val spent = state.spentYear
    val perKm = state.costPerKm
    GarageCard {
        Text("За последние 12 месяцев", style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom) {
            Text(money(spent), style = MaterialTheme.typography.headlineSmall)
            // The per-kilometre figure is printed with two decimals and is hidden entirely when
            // costPerKm is null.
            perKm?.let { Text("${decimal(it, 2)} ₽/км", style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // The count is taken from records since the date one year before today, computed here at
        // each recomposition. Zero gets its own text instead of records(0).
        val count = state.recordsSince(today().minusYears(1)).size
        Text(if (count == 0) "Записей за год нет" else "${records(count)} в журнале",
            Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun RecordRow(record: Record, onClick: () -> Unit) {
    GarageCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(record.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            record.cost?.let { Text(money(it), style = MaterialTheme.typography.titleSmall) }
        }
        // The service name is appended with a separator only when present. A null service maps to
        // null, and orEmpty turns that into "".
        Text("${formatDate(record.date)} · ${km(record.km)}${record.service?.let { " · $it" }.orEmpty()}",
            Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Parts text is shown only when it is non-null and not blank, so whitespace-only values
        // leave no empty line.
        record.parts?.takeIf { it.isNotBlank() }?.let {
            Text(it, Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
fun WelcomeScreen(onAdd: () -> Unit, onRestore: () -> Unit) {
    // The empty Box calls of fixed height act as vertical spacers between the icon, texts and
    // buttons.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(GarageIcons.car, null, Modifier.size(56.dp), tint = MaterialTheme.colorScheme.primary)
        Box(Modifier.height(16.dp))
        Text("Гараж пуст", style = MaterialTheme.typography.headlineSmall)
        Box(Modifier.height(8.dp))
        Text(
            "Добавьте автомобиль — дальше приложение будет вести журнал работ, считать пробег и напоминать о сроках. Всё хранится только на этом телефоне.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Box(Modifier.height(24.dp))
        Button(onClick = onAdd) { Text("Добавить машину") }
        Box(Modifier.height(8.dp))
        // Restoring is offered as a low-emphasis text button under the main "Добавить машину"
        // action.
        TextButton(onClick = onRestore) { Text("Восстановить из копии") }
    }
}
