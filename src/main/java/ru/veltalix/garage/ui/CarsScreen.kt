/*
 * Three garage screens: the list of cars, the form that edits one car, and the odometer readings
 * with their history. CarsScreen reads every car from the app repository and shows either an
 * empty-garage message or a lazy list whose items are built by CarItemContent. CarEditScreen keeps
 * each form field in its own remembered MutableState and passes those holders, not their values,
 * to CarEditTopBarSlot and CarEditContent, so those can read and write the same fields. A
 * LaunchedEffect fills the holders once from vm.carById. OdometerScreen shows an entry form, a
 * text explaining how mileage is estimated, and one deletable row per reading.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.navigation.NavHostController
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.back
import ru.veltalix.garage.core.Chip
import ru.veltalix.garage.core.EmptyState
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.core.decimal
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Odometer

@Composable
fun CarsScreen(vm: GarageViewModel, nav: NavHostController) {
    // The State object itself, not its value, is handed to every list item.
    val garageState = vm.state.collectAsState()
    val app = LocalApp.current
    // The initial value is an empty list, so the empty-garage message shows on the first frame
    // until the repository emits its first list.
    val all by app.repo.allCars.collectAsState(initial = emptyList())

    Scaffold(
        topBar = { PlainTopBar("Машины", nav) },
        floatingActionButton = {
            FloatingActionButton(onClick = { nav.navigate("car/edit") }) { Icon(GarageIcons.plus, null) }
        }
    ) { pad ->
        if (all.isEmpty()) {
            // Shown only when the collected list is empty; the floating button still leads to the
            // new-car form.
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                EmptyState("Гараж пуст", "Добавьте первую машину.", icon = GarageIcons.car)
            }
        } else {
            // The 96 dp bottom padding lets the last card scroll clear of the floating action
            // button.
            LazyColumn(
                Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by car id keeps each item's Compose state with its car when the list
                // changes order; CarItemContent returns a function that is then called with the
                // item scope and the index.
                items(all.size, key = { all[it].id }) { i -> CarItemContent(all, vm, nav, garageState)(this, i) }
            }
        }
    }
}

/**
 * The whole card calls onClick, while the separate "Ред." button calls onEdit; active only adds a
 * check mark after the name.
 */
@Composable
fun CarRow(car: Car, active: Boolean, onClick: () -> Unit, onEdit: () -> Unit) {
    GarageCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Copied to a local val so the null check also smart-casts it for the LocalImage call.
            val ph = car.photo
            if (ph != null) {
                // The stored photo name is resolved through the app's photo store.
                LocalImage(name = ph, store = LocalApp.current.photos, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)), maxSide = 300)
            } else {
                Icon(GarageIcons.car, null, Modifier.size(36.dp), tint = MaterialTheme.colorScheme.outline)
            }
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(car.name, style = MaterialTheme.typography.titleMedium)
                    if (active) Icon(Icons.Filled.Check, "Выбрана", Modifier.padding(start = 6.dp).size(18.dp), tint = MaterialTheme.colorScheme.primary)
                }
                // Make and model are joined first, and a blank result becomes null so no stray
                // separator appears: make "Lada", model null, year 2015, plate null gives "Lada ·
                // 2015".
                val line = listOfNotNull(listOfNotNull(car.make, car.model).joinToString(" ").ifBlank { null }, car.year?.toString(), car.plate)
                    .joinToString(" · ")
                // When make, model, year and plate are all missing the line is empty and no
                // subtitle is drawn.
                if (line.isNotBlank()) Text(line, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The archive chip appears only for cars with an archivedAt value.
            if (car.archivedAt != null) Chip("В архиве")
            TextButton(onClick = onEdit) { Text("Ред.") }
        }
    }
}

/** Редактирование машины. [carId] = null → новая машина. */
@Composable
fun CarEditScreen(vm: GarageViewModel, nav: NavHostController, carId: String?) {
    // A new car (carId null) has nothing to load, so loaded starts true; for an existing car it
    // turns true only when the LaunchedEffect below finishes.
    val loadedState = remember { mutableStateOf(carId == null) }
    var loaded by loadedState
    val existingState = remember { mutableStateOf<Car?>(null) }
    var existing by existingState

    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val makeState = remember { mutableStateOf("") }
    var make by makeState
    val modelState = remember { mutableStateOf("") }
    var model by modelState
    val yearState = remember { mutableStateOf("") }
    var year by yearState
    val plateState = remember { mutableStateOf("") }
    var plate by plateState
    val vinState = remember { mutableStateOf("") }
    var vin by vinState
    // Default yearly distance for a new car, held as text like every other field; an existing car
    // overwrites it.
    val yearlyKmState = remember { mutableStateOf("15000") }
    var yearlyKm by yearlyKmState
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    val photoState = remember { mutableStateOf<String?>(null) }
    var photo by photoState

    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState
    val photoSourceState = remember { mutableStateOf(false) }
    var photoSource by photoSourceState

    // Keyed on carId, so the fields are loaded again only if the id changes. If carById returns
    // null, the fields keep their defaults and existing stays null, yet loaded is still set to
    // true.
    LaunchedEffect(carId) {
        if (carId == null) return@LaunchedEffect
        val c = vm.carById(carId)
        if (c != null) {
            existing = c
            // Optional car fields become empty strings because the text fields hold non-null
            // strings.
            name = c.name; make = c.make ?: ""; model = c.model ?: ""
            year = c.year?.toString() ?: ""; plate = c.plate ?: ""; vin = c.vin ?: ""
            yearlyKm = c.yearlyKm.toString()
            note = c.note ?: ""; photo = c.photo
        }
        loaded = true
    }

    // A picked photo's name is written straight into the photo field.
    val photos = rememberPhotoPicker { photo = it }

    // The top bar receives the field holders and the delete-confirmation flag, so it works on the
    // same state as the form.
    Scaffold(
        topBar = { CarEditTopBarSlot(nav, vm, existingState, confirmDeleteState, nameState, makeState, modelState, yearState, plateState, vinState, yearlyKmState, noteState, photoState)() },
    ) { pad ->
        // Пока данные машины не подгружены, форму не показываем
        CarEditContent(loadedState, nameState, makeState, modelState, yearState, plateState, vinState, yearlyKmState, noteState, photoState, photoSourceState, existingState, vm, nav)(pad)
    }

    // PhotoSourceDialog gets the picker and clears the flag when it closes; CarEditContent
    // receives the holder that can set it.
    if (photoSource) PhotoSourceDialog(photos) { photoSource = false }

    if (confirmDelete) {
        val c = existing!!
        // On confirm the car is deleted through the view model and navigation goes back off the
        // edit screen.
        ConfirmDialog(
            title = "Удалить «${c.name}»?",
            text = "Вместе с машиной удалятся её журнал работ, планы, история пробега, документы и снимки. Отменить это будет нечем.",
            onConfirm = { vm.deleteCar(c); nav.back() },
            onDismiss = { confirmDelete = false },
        )
    }
}

// ----------------------------------------------------------------------------
// Пробег
// ----------------------------------------------------------------------------

@Composable
fun OdometerScreen(vm: GarageViewModel, nav: NavHostController) {
    val garageState = vm.state.collectAsState()
    val state by garageState
    // Form state is held here and passed as State holders to OdometerItemContent, which fills them
    // in.
    val kmText = remember { mutableStateOf("") }
    // The date starts as today's date in ISO form; the holder is nullable.
    val date = remember { mutableStateOf<String?>(today().iso()) }
    val note = remember { mutableStateOf("") }

    Scaffold(topBar = { PlainTopBar("Пробег", nav) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                OdometerItemContent(vm, kmText, garageState, date, note)(this)
            }

            item {
                // The explanation is rebuilt from state on every recomposition, so it follows the
                // mileage basis as readings change.
                Text(mileageExplanation(state), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            val entries = state.odometer
            // The history heading and rows are added only when there is at least one reading, and
            // rows are keyed by reading id.
            if (entries.isNotEmpty()) {
                item { SectionTitle("ИСТОРИЯ") }
                items(entries, key = { it.id }) { e -> OdometerRow(e, vm) }
            }
        }
    }
}

/**
 * Chooses the text by mileage basis. NONE asks for a first reading. ASSUMED quotes the car's
 * yearly setting, or 0 when no car is selected. HISTORY quotes the yearly and daily figures
 * derived from the readings.
 */
private fun mileageExplanation(s: GarageState): String {
    val m = s.mileage
    return when (m.basis) {
        Basis.NONE -> "Показаний нет. Запишите текущий пробег — от него пойдёт отсчёт сроков по километрам."
        Basis.ASSUMED -> "Показание пока одно, и скорость накопления километров взята из настройки машины — ${km(s.car?.yearlyKm ?: 0)} в год. Запишите пробег ещё раз через пару недель, и расчёт перейдёт на вашу настоящую историю."
        Basis.HISTORY -> "По вашим показаниям за последний год получается ${km(m.yearlyKm)} в год, то есть примерно ${decimal(m.dailyKm)} км в сутки. Отсюда и берутся прогнозы «осталось столько-то километров, это примерно такая-то дата»."
    }
}

/** Одно показание: пробег, дата и заметка; кнопка удаляет его через [GarageViewModel.deleteOdometer]. */
@Composable
private fun OdometerRow(entry: Odometer, vm: GarageViewModel) {
    GarageCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(km(entry.km), style = MaterialTheme.typography.titleMedium)
                // The note is appended only when present.
                Text(
                    formatDate(entry.date) + (entry.note?.let { " · $it" } ?: ""),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A reading that came with a journal record shows a chip; the view model refuses to
            // delete it and says so.
            if (entry.recordId != null) Chip("Из журнала")
            // Deletion goes straight to the view model, with no confirmation dialog.
            IconButton(onClick = { vm.deleteOdometer(entry) }) {
                Icon(GarageIcons.delete, "Удалить", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
