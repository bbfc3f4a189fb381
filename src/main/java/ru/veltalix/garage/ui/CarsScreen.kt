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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.ImeAction
import androidx.navigation.NavHostController
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.back
import ru.veltalix.garage.core.Chip
import ru.veltalix.garage.core.EmptyState
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.core.decimal
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Basis
import ru.veltalix.garage.data.Car

@Composable
fun CarsScreen(vm: GarageViewModel, nav: NavHostController) {
    val state by vm.state.collectAsState()
    val app = LocalApp.current
    val all by app.repo.allCars.collectAsState(initial = emptyList())

    Scaffold(
        topBar = { PlainTopBar("Машины", nav) },
        floatingActionButton = {
            FloatingActionButton(onClick = { nav.navigate("car/edit") }) { Icon(GarageIcons.plus, null) }
        }
    ) { pad ->
        if (all.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                EmptyState("Гараж пуст", "Добавьте первую машину.", icon = GarageIcons.car)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying rows by car id keeps each row's state attached to its car when the list
                // reorders.
                items(all, key = { it.id }) { c ->
                    CarRow(
                        car = c,
                        active = state.car?.id == c.id,
                        onClick = { nav.navigate("car/${c.id}") },
                        onEdit = { nav.navigate("car/edit/${c.id}") },
                    )
                }
            }
        }
    }
}

@Composable
private fun CarRow(car: Car, active: Boolean, onClick: () -> Unit, onEdit: () -> Unit) {
    GarageCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val ph = car.photo
            if (ph != null) {
                LocalImage(file = ph, photos = LocalApp.current.photos, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)), 300)
            } else {
                Icon(GarageIcons.car, null, Modifier.size(36.dp), tint = MaterialTheme.colorScheme.outline)
            }
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(car.name, style = MaterialTheme.typography.titleMedium)
                    if (active) Icon(Icons.Filled.Check, "Выбрана", Modifier.padding(start = 6.dp).size(18.dp), tint = MaterialTheme.colorScheme.primary)
                }
                // Null parts are dropped, and a make and model that are both null join to "" and
                // are dropped as well. For example, "Mitsubishi" "Grandis", 2009 and "A123BC" give
                // "Mitsubishi Grandis · 2009 · A123BC".
                val line = listOfNotNull(listOfNotNull(car.make, car.model).joinToString(" ").ifBlank { null }, car.year?.toString(), car.plate)
                    .joinToString(" · ")
                if (line.isNotBlank()) Text(line, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Archived cars stay in this list and are only marked with a chip.
            if (car.archivedAt != null) Chip("В архиве")
            TextButton(onClick = onEdit) { Text("Ред.") }
        }
    }
}

/** Редактирование машины. [carId] = null → новая машина. */
@Composable
fun CarEditScreen(vm: GarageViewModel, nav: NavHostController, carId: String?) {
    // For a new car the form is ready at once; for an existing one it stays hidden until the load
    // below finishes, so the user never types into blank fields that the loaded values would then
    // overwrite.
    var loaded by remember { mutableStateOf(carId == null) }
    var existing by remember { mutableStateOf<Car?>(null) }

    var name by remember { mutableStateOf("") }
    var make by remember { mutableStateOf("") }
    var model by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    var plate by remember { mutableStateOf("") }
    var vin by remember { mutableStateOf("") }
    // Default for a new car; a loaded car replaces it with its own value.
    var yearlyKm by remember { mutableStateOf("15000") }
    var note by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf<String?>(null) }

    var confirmDelete by remember { mutableStateOf(false) }
    var photoSource by remember { mutableStateOf(false) }

    // Keyed on carId, so the load reruns only when a different car is opened. If no car is found,
    // loaded still becomes true and the form behaves as a new car: existing stays null and saving
    // creates a fresh id.
    LaunchedEffect(carId) {
        if (carId == null) return@LaunchedEffect
        val c = vm.carById(carId)
        if (c != null) {
            existing = c
            // Nullable fields become "" because the text fields only hold strings.
            name = c.name; make = c.make ?: ""; model = c.model ?: ""
            year = c.year?.toString() ?: ""; plate = c.plate ?: ""; vin = c.vin ?: ""
            yearlyKm = c.yearlyKm.toString()
            note = c.note ?: ""; photo = c.photo
        }
        loaded = true
    }

    // A picked photo replaces the current one; it is stored only when the car is saved.
    val photos = rememberPhotoPicker { photo = it }

    Scaffold(
        topBar = {
            PlainTopBar(if (existing == null) "Новая машина" else "Редактировать", nav) {
                if (existing != null) {
                    TextButton(
                        onClick = { confirmDelete = true },
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    ) { Text("Удалить машину") }
                }
            }
        },
    ) { pad ->
        // Пока данные машины не подгружены, форму не показываем
        if (!loaded) return@Scaffold
        // imePadding comes before the scaffold padding so the keyboard does not cover the lower
        // fields.
        LazyColumn(
            Modifier.fillMaxSize().imePadding().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                FieldLabel("Фото")
                CarPhoto(photo, onPick = { photoSource = true }, onClear = { photo = null })
                FieldLabel("Название", required = true)
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = fieldKeyboardOptions(ImeAction.Next), placeholder = { Text("напр. «универсал»") })
                FieldLabel("Марка")
                OutlinedTextField(make, { make = it }, Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = fieldKeyboardOptions(ImeAction.Next))
                FieldLabel("Модель")
                OutlinedTextField(model, { model = it }, Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = fieldKeyboardOptions(ImeAction.Next), placeholder = { Text("напр. «Grandis»") })
                Row {
                    Column(Modifier.weight(1f)) {
                        FieldLabel("Год")
                        OutlinedTextField(year, { year = it }, Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = numberKeyboardOptions(ImeAction.Next), placeholder = { Text("2009") })
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        FieldLabel("Гос.номер")
                        OutlinedTextField(plate, { plate = it }, Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = fieldKeyboardOptions(ImeAction.Next))
                    }
                }
                FieldLabel("VIN")
                OutlinedTextField(vin, { vin = it }, Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = fieldKeyboardOptions(ImeAction.Next))

                FieldLabel("СРЕДНЕЕ В ГОД, км", required = true)
                // A blank or non-numeric entry becomes -1, which fails the 1..100 000 range, so
                // saving is blocked while the field is empty or unreadable.
                val yr = yearlyKm.toIntOrNull() ?: -1
                OutlinedTextField(
                    yearlyKm, { yearlyKm = it }, Modifier.fillMaxWidth(), singleLine = true,
                    keyboardOptions = numberKeyboardOptions(ImeAction.Done),
                    isError = yearlyKm.isNotBlank() && (yr <= 0 || yr > 100_000),
                    supportingText = {
                        val err = yearlyKm.isNotBlank() && (yr <= 0 || yr > 100_000)
                        Text(
                            if (err) "Число от 1 до 100 000" else "нужно, чтобы считать «сколько ещё»",
                            color = if (err) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    },
                )
                // A preset overwrites the text with its number, which then goes through the same
                // range check.
                YearlyKmPresets(yearlyKm) { yearlyKm = it.toString() }

                FieldLabel("ПРИМЕЧАНИЕ")
                OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), minLines = 2, placeholder = { Text("резина, особенности…") })

                Spacer(Modifier.height(14.dp))
                // Only the name and yearly km gate saving. Year is not checked: "20x9" is saved as
                // a null year.
                val canSave = name.isNotBlank() && yr in 1..100_000
                Button(
                    onClick = {
                        vm.saveCar(
                            Car(
                                id = existing?.id ?: newId(),
                                name = name, make = make, model = model,
                                year = year.toIntOrNull(), plate = plate, vin = vin,
                                note = note, photo = photo, yearlyKm = yr,
                                createdAt = existing?.createdAt ?: now(), archivedAt = existing?.archivedAt,
                            )
                        )
                        nav.back()
                    },
                    enabled = canSave,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Сохранить") }
            }
            item { Spacer(Modifier.height(20.dp)) }
        }
    }

    // Drawn outside the Scaffold so the dialog sits above the form; it clears its own flag when
    // closed.
    if (photoSource) PhotoSourceDialog(photos) { photoSource = false }

    if (confirmDelete) {
        // confirmDelete is only set by the delete button, which is shown only when existing is
        // non-null, so the !! holds.
        val c = existing!!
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
    val state by vm.state.collectAsState()
    var kmText by remember { mutableStateOf("") }
    // Defaults to today's date as an ISO string.
    var date by remember { mutableStateOf(iso(today())) }
    var note by remember { mutableStateOf("") }

    Scaffold(topBar = { PlainTopBar("Пробег", nav) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                OdometerEntry(vm, kmText, { kmText = it }, date, { date = it }, note, { note = it })
            }

            // Always shown, even with no readings, because the NONE case explains how to start.
            item { SectionHeader(mileageExplanation(state)) }
            val entries = state.odometer
            // The history header appears only when there is at least one reading.
            if (entries.isNotEmpty()) {
                item { SectionHeader("ИСТОРИЯ") }
                items(entries, key = { it.id }) { e -> OdometerRow(e, vm) }
            }
        }
    }
}

/**
 * Builds one explanation for each mileage basis; the when covers every Basis value.
 */
private fun mileageExplanation(s: GarageState): String {
    val m = s.mileage
    return when (m.basis) {
        Basis.NONE -> "Показаний нет. Запишите текущий пробег — от него пойдёт отсчёт сроков по километрам."
        // With no selected car the text falls back to 0 km per year.
        Basis.ASSUMED -> "Показание пока одно, и скорость накопления километров взята из настройки машины — ${km(s.car?.yearlyKm ?: 0)} в год. Запишите пробег ещё раз через пару недель, и расчёт перейдёт на вашу настоящую историю."
        Basis.HISTORY -> "По вашим показаниям за последний год получается ${km(m.yearlyKm)} в год, то есть примерно ${decimal(m.dailyKm)} км в сутки. Отсюда и берутся прогнозы «осталось столько-то километров, это примерно такая-то дата»."
    }
}
