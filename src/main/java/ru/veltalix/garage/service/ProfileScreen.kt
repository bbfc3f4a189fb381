package ru.veltalix.garage.service

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavHostController
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.KeyValue
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.km
import ru.veltalix.garage.ui.Field
import ru.veltalix.garage.ui.FormColumn
import ru.veltalix.garage.ui.PlainTopBar

/** Профиль клиента сервиса: анкета и машины, которые знает сервис. */
@Composable
fun ProfileScreen(vm: ServiceViewModel, nav: NavHostController) {
    val state by vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.loadProfile() }
    val p = state.profile
    // The fields start over from each profile the server returns.
    var lastName by remember(p) { mutableStateOf(p?.lastName.orEmpty()) }
    var firstName by remember(p) { mutableStateOf(p?.firstName.orEmpty()) }
    var patronymic by remember(p) { mutableStateOf(p?.patronymic.orEmpty()) }
    var email by remember(p) { mutableStateOf(p?.email.orEmpty()) }

    Scaffold(topBar = { PlainTopBar("Профиль", nav) }) { padding ->
        FormColumn(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            Field("Фамилия", lastName, { lastName = it }, capitalize = true, required = true)
            Field("Имя", firstName, { firstName = it }, capitalize = true, required = true)
            Field("Отчество", patronymic, { patronymic = it }, capitalize = true)
            Field("Электропочта", email, { email = it }, required = true, keyboard = KeyboardType.Email)
            p?.phone?.let { KeyValue("Телефон", it) }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.notice?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Button(
                onClick = { vm.saveProfile(lastName, firstName, patronymic, email) },
                modifier = Modifier.fillMaxWidth(),
                enabled = p != null && !state.profileSaving,
            ) { Text("Сохранить") }

            SectionTitle("Машины в сервисе")
            if (state.serverVehicles.isEmpty()) {
                Text("Сервис пока не знает ваших машин.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            for (v in state.serverVehicles) {
                GarageCard {
                    Text(v.title, style = MaterialTheme.typography.titleMedium)
                    v.licensePlate?.let { KeyValue("Госномер", it) }
                    v.clientMileage?.let { KeyValue("Пробег", km(it) + (v.clientMileageAt?.let { at -> " на ${formatDate(at)}" } ?: "")) }
                    Text(
                        if (v.addedByClient) "Добавлена из приложения" else "Из записей сервиса",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            state.syncError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            OutlinedButton(onClick = vm::syncGarage, modifier = Modifier.fillMaxWidth(), enabled = !state.syncing) {
                Text(if (state.syncing) "Отправляем…" else "Отправить машины из гаража")
            }
        }
    }
}
