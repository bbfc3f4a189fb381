/*
 * Renders the car-service client screen: ServiceScreen collects the view model's state and, under
 * a top bar, shows a spinner, a sign-in/registration form or the repair list, depending on that
 * state. Every user action goes to ServiceViewModel through its methods. Only transient UI state
 * lives here in remember: form text, menu and dialog flags, and password visibility. While the
 * lifecycle is resumed, the repair list calls vm.refresh(silent = true) every REPAIRS_REFRESH_MS,
 * and pull-to-refresh is also available. RepairCard formats each work and part line with money and
 * trimZeros.
 */
package ru.veltalix.garage.service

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun ServiceScreen(vm: ServiceViewModel, nav: NavHostController, onOpenChat: () -> Unit) {
    // collectAsState recomposes the whole screen on each new state value, so every branch below
    // reads the same snapshot.
    val state by vm.state.collectAsState()

    Scaffold(
        topBar = {
            ServiceTopBar(vm = vm, state = state, nav = nav)
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Order matters: checking is tested first, so the spinner wins even when signedIn is
            // false, and the form only appears once checking is cleared.
            when {
                state.checking -> Loading()
                !state.signedIn -> SignIn(vm = vm, state = state)
                else -> Repairs(vm = vm, state = state, onOpenChat = onOpenChat)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ServiceTopBar(
    vm: ServiceViewModel,
    state: ServiceState,
    nav: NavHostController,
) {
    // Both flags survive recomposition but reset when the top bar leaves composition; they are
    // local UI state, not part of ServiceState.
    val menu = remember { mutableStateOf(false) }
    val confirmLogout = remember { mutableStateOf(false) }
    // The title shows clientName only while signedIn is true and the name is non-null; a name left
    // in state after sign-out is hidden and the fixed label is shown instead.
    TopAppBar(
        title = {
            Text(
                text = state.clientName?.takeIf { state.signedIn } ?: "Автосервис",
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge,
            )
        },
        actions = {
            IconButton(onClick = { menu.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Меню")
            }
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                // The menu and confirmLogout holders themselves, not their values, are passed so
                // the menu content can read and set them; the returned block is invoked with the
                // DropdownMenu's ColumnScope receiver.
                ServiceTopBarMenuContent(state, nav, menu, confirmLogout)(this)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
    )

    // The dialog sits outside TopAppBar and shows while confirmLogout is true; confirm clears the
    // flag before calling vm.logout, while Cancel or an outside tap only clears it.
    if (confirmLogout.value) {
        AlertDialog(
            onDismissRequest = { confirmLogout.value = false },
            confirmButton = {
                TextButton(onClick = { confirmLogout.value = false; vm.logout() }) {
                    Text("Выйти", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { confirmLogout.value = false }) { Text("Отмена") } },
            title = { Text("Выйти из аккаунта?") },
            text = { Text("Потребуется войти снова.") },
        )
    }
}

/**
 * Delay between silent refreshes in Repairs: 20_000 ms, i.e. one refresh every 20 seconds while
 * resumed.
 */
private const val REPAIRS_REFRESH_MS = 20_000L

@Composable
private fun Loading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) { CircularProgressIndicator() }
}

@Composable
private fun SignIn(vm: ServiceViewModel, state: ServiceState) {
    // All form fields are remembered inside SignIn, so their text is dropped when SignIn leaves
    // composition, for example once signedIn becomes true.
    var registering by remember { mutableStateOf(false) }
    // showRecovery only toggles the recovery field. rEmail is shared with the registration email
    // field, so text typed in one appears in the other.
    var showRecovery by remember { mutableStateOf(false) }
    // login
    var login by remember { mutableStateOf("") }
    // password backs both PasswordFields, so text typed before switching between login and
    // registration stays in the field.
    var password by remember { mutableStateOf("") }
    // register
    var rLastName by remember { mutableStateOf("") }
    // The registration values go to vm.register exactly as typed; no trimming or validation
    // happens in this composable.
    var rFirstName by remember { mutableStateOf("") }
    var rPatronymic by remember { mutableStateOf("") }
    var rPhone by remember { mutableStateOf("") }
    var rEmail by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val title = if (registering) "Регистрация в автосервисе" else "Вход в автосервис"
        Text(title, style = MaterialTheme.typography.titleLarge)
        Text(
            "Здесь видно, на какой стадии ремонт вашей машины, и можно написать мастеру. " +
                "Если вы у нас уже обслуживались, кабинет откроется с вашей историей.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Only the fields of the current mode are composed, but the hidden mode's state is kept,
        // so switching back restores what was typed.
        if (registering) {
            OutlinedTextField(
                rLastName, { rLastName = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Фамилия") },
                singleLine = true,
            )
            OutlinedTextField(
                rFirstName, { rFirstName = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Имя") },
                singleLine = true,
            )
            OutlinedTextField(
                rPatronymic, { rPatronymic = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Отчество") },
                singleLine = true,
            )
            OutlinedTextField(
                rPhone, { rPhone = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Телефон") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            OutlinedTextField(
                rEmail, { rEmail = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Электропочта") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
            // Uses the same password state as the login branch below.
            PasswordField(password, { password = it }, "Придумайте пароль")
        } else {
            OutlinedTextField(
                login,
                { login = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Электропочта или имя") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
            PasswordField(password, { password = it }, "Пароль")
        }

        // error and notice are independent nullable texts, so both can show at once, error first.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.notice?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        // dismissError runs before each submit so an old message does not linger beside the new
        // request; the button is disabled while state.loading to avoid duplicate submissions.
        Button(
            onClick = {
                vm.dismissError()
                if (registering) vm.register(rLastName, rFirstName, rPatronymic, rPhone, rEmail, password)
                else vm.login(login, password)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.loading,
        ) { Text(if (registering) "Зарегистрироваться" else "Войти") }

        // Toggling mode also clears the error but keeps all typed text.
        TextButton(onClick = { registering = !registering; vm.dismissError() }) {
            Text(if (registering) "У меня уже есть кабинет" else "Я ещё не регистрировался")
        }

        // Password recovery is offered only in login mode; showRecovery keeps its value while
        // registering, so the field reappears on switching back.
        if (!registering) {
            TextButton(onClick = { showRecovery = !showRecovery; vm.dismissError() }) {
                Text("Восстановить пароль")
            }
            if (showRecovery) {
                OutlinedTextField(
                    rEmail,
                    { rEmail = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Ваша электропочта") },
                    singleLine = true,
                )
                // Sends rEmail as typed and is disabled while state.loading, like the main button.
                OutlinedButton(
                    onClick = {
                        vm.forgotPassword(rEmail)
                    },
                    enabled = !state.loading,
                ) { Text("Отправить пароль на почту") }
            }
        }
    }
}

@Composable
private fun PasswordField(value: String, onChange: (String) -> Unit, label: String) {
    // Each PasswordField has its own visibility flag. The holder is passed to
    // PasswordFieldToggleText so the toggle label can read the current value, and the delegate is
    // used for the local toggle.
    val visibleState = remember { mutableStateOf(false) }
    var visible by visibleState
    // Text is masked unless visible; the keyboard options turn off autocorrect and capitalization
    // so the password is entered unchanged.
    OutlinedTextField(
        value, onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            TextButton(onClick = { visible = !visible }) { PasswordFieldToggleText(visibleState)(this) }
        },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false, keyboardType = KeyboardType.Password),
        singleLine = true,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Repairs(vm: ServiceViewModel, state: ServiceState, onOpenChat: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // LaunchedEffect is keyed on the lifecycle owner, and repeatOnLifecycle starts the block on
    // each RESUMED and cancels it when the screen drops below that state. Polling therefore stops
    // in the background and restarts on resume.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (isActive) {
                // The refresh comes before the delay, so each resume refreshes at once; staying
                // resumed for 50 s gives refreshes at 0, 20 and 40 s.
                vm.refresh(silent = true)
                delay(REPAIRS_REFRESH_MS)
            }
        }
    }

    // The spinner follows state.refreshing, which pullRefresh is expected to drive; the silent
    // poll above uses a different call.
    PullToRefreshBox(
        isRefreshing = state.refreshing,
        onRefresh = vm::pullRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Any error is shown as the first list item, above the chat prompt.
            state.error?.let { err ->
                item { Text(err, color = MaterialTheme.colorScheme.error) }
            }
            // The chat prompt is always present, even with no repairs; RepairChatButton's result
            // is invoked with this item's LazyItemScope receiver.
            item {
                Text("Нужна помощь мастера по заказ-наряду?", fontWeight = FontWeight.SemiBold)
                RepairChatButton(onOpenChat, state)(this)
            }
            // The empty hint is suppressed while loading, so it does not flash before the first
            // list arrives.
            if (state.repairs.isEmpty() && !state.loading) {
                item {
                    Text(
                        "Здесь появятся ваши заказ-наряды - как только мастер их откроет.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Keying by id keeps item identity across refreshes. LazyColumn throws on duplicate
            // keys, so ids must be unique within state.repairs.
            items(state.repairs, key = { it.id }) { repair -> RepairCard(repair) }
            // The pricing footer is always the last item, whatever the list contains.
            item {
                Text(
                    "Цены указаны на дату обращения. Окончательная стоимость - по факту работ; " +
                        "сначала - согласование.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
internal fun RepairCard(repair: RepairDto) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Null make or model parts are skipped: make "Lada" with a null model gives
                // "Lada", and both null give an empty string, which triggers the numbered
                // fallback.
                val title = listOfNotNull(repair.vehicle?.make, repair.vehicle?.model).joinToString(" ")
                Text(
                    title.ifBlank { "Заказ-наряд №${repair.id}" },
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                Text(repair.statusLabel, style = MaterialTheme.typography.labelLarge)
            }
            // The plate is shown only when vehicle and plate are non-null and the plate is not
            // blank.
            repair.vehicle?.licensePlate?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            repair.complaint?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            // The lines block and total appear only if there is at least one work or part; works
            // are listed before parts.
            if (repair.works.isNotEmpty() || repair.parts.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                for (l in (repair.works + repair.parts)) {
                    Row(Modifier.fillMaxWidth()) {
                        // The suffix is omitted only for exactly 1.0: quantity 2.0 gives " × 2"
                        // and 1.5 gives " × 1,5".
                        val qty = if (l.quantity == 1.0) "" else " × ${trimZeros(l.quantity)}"
                        Text(l.title + qty, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        Text(money(l.total), style = MaterialTheme.typography.bodySmall)
                    }
                }
                Row(Modifier.fillMaxWidth().padding(top = 4.dp)) {
                    Text("Итого", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                    // The total shown is repair.total as supplied, not a sum of the lines above.
                    Text(money(repair.total), style = MaterialTheme.typography.titleSmall)
                }
            }
        }
    }
}

/**
 * toLong truncates toward zero, so 1499.99 shows as "1499 ₽"; no digit grouping is applied.
 */
private fun money(value: Double) = "${value.toLong()} ₽"
/**
 * Whole values print without decimals (3.0 → "3"); others use Double.toString with a comma
 * separator (0.25 → "0,25"). Very small or large values keep the exponent form, e.g. "1,0E-4".
 */
private fun trimZeros(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toString().replace('.', ',')
