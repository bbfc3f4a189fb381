/*
 * Renders the scrollable body of the car editor, holding the form's mutable field states and
 * forwarding them to CarEditFields inside a FormColumn. Callers create the states and invoke this
 * with the scaffold padding. Nothing shows until the loaded flag is true.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import ru.veltalix.garage.data.Car

class CarEditContent(
    private val loaded: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val make: MutableState<String>,
    private val model: MutableState<String>,
    private val year: MutableState<String>,
    private val plate: MutableState<String>,
    private val vin: MutableState<String>,
    private val yearlyKm: MutableState<String>,
    private val note: MutableState<String>,
    private val photo: MutableState<String?>,
    private val pickPhoto: MutableState<Boolean>,
    private val existing: MutableState<Car?>,
    private val vm: GarageViewModel,
    private val nav: NavHostController,
) {
    @Composable operator fun invoke(padding: PaddingValues) {
        // Composes nothing until loaded is true, so the form never appears before its states are
        // marked ready.
        if (!loaded.value) return
        Column(
            Modifier.fillMaxSize().padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FormColumn {
                // Passes the MutableState objects themselves, not their values, so edits made
                // inside the fields write back to whoever created the states.
                CarEditFields(name, make, model, year, plate, vin, yearlyKm, note, photo, pickPhoto, existing, vm, nav)()
            }
        }
    }

}
