/*
 * Renders the car edit form as a composable callable object whose properties delegate to
 * MutableState holders supplied by the screen, so each keystroke writes straight into the screen's
 * own state. invoke() emits name, make/model, year/plate, VIN, yearly distance and note fields,
 * then a photo row, and adds an archive toggle only when existingState holds a car. The photo
 * button only sets pickPhoto to true, and "Убрать" only sets photo to null. Saving is not done
 * here.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.back
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.data.Car

// Form content of the car edit screen, backed by the screen's state holders.
class CarEditFields(
    private val nameState: MutableState<String>,
    private val makeState: MutableState<String>,
    private val modelState: MutableState<String>,
    private val yearState: MutableState<String>,
    private val plateState: MutableState<String>,
    private val vinState: MutableState<String>,
    private val yearlyKmState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val photoState: MutableState<String?>,
    private val pickPhotoState: MutableState<Boolean>,
    private val existingState: MutableState<Car?>,
    private val vm: GarageViewModel,
    private val nav: NavHostController
) {
    /**
     * Delegation via getValue/setValue makes every read and write go through the passed
     * MutableState, so an assignment inside an onValue lambda recomposes whatever reads that
     * state, here or in the screen.
     */
    private var name by nameState
    private var make by makeState
    private var model by modelState
    private var year by yearState
    private var plate by plateState
    private var vin by vinState
    private var yearlyKm by yearlyKmState
    private var note by noteState
    private var photo by photoState
    private var pickPhoto by pickPhotoState
    /**
     * Declared val, so this class only reads the car and never replaces it.
     */
    private val existing by existingState

    /**
     * Operator invoke lets the holder be called like a function; it emits its children with no
     * container of its own, so the caller's layout stacks them.
     */
    @Composable
    operator fun invoke() {
        Field(
            label = "Название",
            value = name,
            onValue = { name = it },
            placeholder = "Серая, Рабочая, Camry",
            autoFocus = true
        )
        // Each child takes weight(1f), so make and model split the row width equally after the
        // 12dp gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Field(
                label = "Марка",
                value = make,
                onValue = { make = it },
                modifier = Modifier.weight(1f)
            )
            Field(
                label = "Модель",
                value = model,
                onValue = { model = it },
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The year stays a String in state; nothing here parses or range-checks it.
            NumberField(
                label = "Год",
                value = year,
                onValue = { year = it },
                modifier = Modifier.weight(1f)
            )
            Field(
                label = "Госномер",
                value = plate,
                onValue = { plate = it },
                modifier = Modifier.weight(1f)
            )
        }
        Field(
            label = "VIN",
            value = vin,
            onValue = { vin = it },
            placeholder = "Пригодится при заказе деталей"
        )
        // The placeholder is only a hint: an untouched field keeps an empty string, not 15000.
        NumberField(
            label = "Ожидаемый пробег за год",
            value = yearlyKm,
            onValue = { yearlyKm = it },
            suffix = "км",
            placeholder = "15000"
        )
        Text(
            "Нужен, пока показаний одометра мало: по нему приложение прикидывает, когда пробег дойдёт до следующей замены. Как только показаний наберётся на три недели, расчёт пойдёт по вашей настоящей истории.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Field(
            label = "Заметка",
            value = note,
            onValue = { note = it },
            singleLine = false
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // photo holds a name that LocalImage resolves through the app's photos store,
            // requesting at most 400 on a side for a 72dp thumbnail.
            if (photo != null) {
                LocalImage(
                    name = photo,
                    store = LocalApp.current.photos,
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    maxSide = 400
                )
            }
            OutlinedButton(onClick = { pickPhoto = true }) {
                Icon(Icons.Default.Photo, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                // Receives the whole state holder rather than its current value.
                PhotoButtonLabel(photoState)
            }
            if (photo != null) {
                // Only clears the reference in form state; no stored photo is deleted by this
                // code.
                TextButton(onClick = { photo = null }) { Text("Убрать") }
            }
        }

        // Copied into a local val because a delegated property cannot be smart-cast from Car? to
        // Car.
        val car = existing
        if (car != null) {
            // Toggles the archived state and returns to the previous screen.
            OutlinedButton(
                onClick = {
                    vm.archiveCar(car, car.archivedAt == null)
                    nav.back()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Both the icon and the archiveCar flag derive from archivedAt: null means the car
                // is active, so the Archive icon shows and archiveCar gets true; a set timestamp
                // shows Unarchive and passes false.
                Icon(
                    if (car.archivedAt == null) Icons.Default.Archive else Icons.Default.Unarchive,
                    null,
                    Modifier.size(18.dp)
                )
                Spacer(Modifier.width(6.dp))
                // The label gets the same car snapshot as the icon, so both reflect one archivedAt
                // value.
                ArchiveButtonLabel(car)
            }
            // Shown only for existing cars, beneath the toggle, since a new car has nothing to
            // archive.
            Text(
                "Архив прячет машину из переключателя, но сохраняет её историю. Так поступают с проданной машиной: журнал остаётся, напоминания перестают приходить.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
