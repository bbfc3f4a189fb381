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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import ru.veltalix.garage.data.Car

/**
 * Body of the car editor, given the scaffold's inner padding.
 */
@Composable
fun CarEditContent(
    loaded: MutableState<Boolean>,
    name: MutableState<String>,
    make: MutableState<String>,
    model: MutableState<String>,
    year: MutableState<String>,
    plate: MutableState<String>,
    vin: MutableState<String>,
    yearlyKm: MutableState<String>,
    note: MutableState<String>,
    photo: MutableState<String?>,
    pickPhoto: MutableState<Boolean>,
    existing: MutableState<Car?>,
    vm: GarageViewModel,
    nav: NavHostController,
    padding: PaddingValues,
) {
    // Draws nothing until loaded is true, so the fields appear only after that.
    if (!loaded.value) return
    // Padding comes before verticalScroll, so the scrolling area stays inside the space left
    // by the bars.
    Column(
        Modifier.fillMaxSize().padding(padding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FormColumn {
            CarEditScreenLambda(name, make, model, year, plate, vin, yearlyKm, note, photo, pickPhoto, existing, vm, nav)
        }
    }
}
