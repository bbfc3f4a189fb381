/*
 * Builds the car editor's top bar. The title depends on whether an existing car is being edited,
 * and delete only raises a confirmation flag. Save validates the field states, builds a Car, hands
 * it to the view model and navigates back.
 */
package ru.veltalix.garage.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import ru.veltalix.garage.back
import ru.veltalix.garage.data.Car

class CarEditTopBarSlot(
    private val nav: NavHostController,
    private val vm: GarageViewModel,
    private val existing: MutableState<Car?>,
    private val confirmDelete: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val make: MutableState<String>,
    private val model: MutableState<String>,
    private val year: MutableState<String>,
    private val plate: MutableState<String>,
    private val vin: MutableState<String>,
    private val yearlyKm: MutableState<String>,
    private val note: MutableState<String>,
    private val photo: MutableState<String?>,
) {
    @Composable operator fun invoke() {
        EditorTopBar(
            title = if (existing.value == null) "Новая машина" else "Машина",
            nav,
            onDelete = existing.value?.let { remember { { confirmDelete.value = true } } },
            onSave = remember(vm, nav) { { submitForm(vm, nav, name, existing, make, model, year, plate, vin, yearlyKm, note, photo) } },
        )
    }

    private fun submitForm(vm: GarageViewModel, nav: NavHostController, name: MutableState<String>, existing: MutableState<Car?>, make: MutableState<String>, model: MutableState<String>, year: MutableState<String>, plate: MutableState<String>, vin: MutableState<String>, yearlyKm: MutableState<String>, note: MutableState<String>, photo: MutableState<String?>) {
        if (name.value.isBlank()) {
            vm.say("Название не заполнено")
            return
        }
        // Editing copies over the existing car, keeping its id and every field not listed here; a
        // new car starts from Car's defaults.
        val car = (existing.value ?: Car(name = name.value)).copy(
            name = name.value.trim(),
            make = make.value.trim().ifBlank { null },
            model = model.value.trim().ifBlank { null },
            year = year.value.toIntOrNull(),
            plate = plate.value.trim().ifBlank { null },
            vin = vin.value.trim().ifBlank { null },
            photo = photo.value,
            yearlyKm = yearlyKm.value.toIntOrNull()?.coerceIn(500, 200_000) ?: 15_000,
            note = note.value.trim().ifBlank { null },
        )
        vm.saveCar(car)
        nav.back()
    }
}
