/*
 * Builds the settings screen and runs its backup flow. SettingsScreen collects the reminder
 * preference flows, keeps the screen's UI state and registers two document-picker launchers, then
 * hands all of it to SettingsScreenContent, which lays out the reminders, backup and about cards.
 * In the backup card, PasswordFormContent enables its buttons only when a password is entered and
 * nothing is running. Restore opens the OpenDocument picker directly, while save only raises
 * askExport, which an effect turns into a CreateDocument picker. When a file is picked, busy is
 * set and importBackup or exportBackup runs in the screen's coroutine scope with the password,
 * busy and status states.
 */
package ru.veltalix.garage.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.veltalix.garage.App
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.today

/**
 * Экран «Настройки». Состояния напоминаний читаются из Prefs; файл копии выбирает пользователь:
 * OpenDocument — для восстановления, CreateDocument — для сохранения.
 */
@Composable
fun SettingsScreen(nav: NavHostController) {
    val app = LocalApp.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These initial values are shown until each preference flow emits its first value.
    val enabled = app.prefs.enabled.collectAsState(initial = true)
    val hour = app.prefs.hour.collectAsState(initial = 10)
    val overdueWeekly = app.prefs.overdueWeekly.collectAsState(initial = true)
    // preview is only held here and passed on to SettingsContent.
    val preview = remember { mutableStateOf<List<String>?>(null) }
    val password = remember { mutableStateOf("") }
    val askExport = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // Status text for the backup card; null shows nothing.
    val status = remember { mutableStateOf<String?>(null) }
    // A cancelled picker gives null: nothing starts and busy stays off.
    val openFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // busy is set before the coroutine starts, so the buttons are disabled at once and a
            // second file cannot start while this one is being handled.
            busy.value = true
            // The password is read when the picker returns, so it is the value in the field at
            // that moment.
            scope.launch { importBackup(app, uri, password.value, busy, status) }
        }
    }
    // The launcher's input is the suggested file name, and the created file is declared with a
    // generic binary type.
    val saveFile = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri ->
        if (uri != null) {
            busy.value = true
            scope.launch { exportBackup(app, uri, password.value, busy, status) }
        }
    }
    // The export button only raises askExport; the place for the file is asked here.
    LaunchedEffect(askExport.value) {
        // The effect is keyed on the flag value, so setting it back to false is what lets the next
        // button press change false to true and run the effect again. A repeated true would not
        // restart it.
        if (askExport.value) {
            askExport.value = false
            // The suggested name is "garage-", then the date from today().iso(), then ".backup";
            // the user can change it in the picker.
            saveFile.launch("garage-${today().iso()}.backup")
        }
    }
    // The Scaffold's inner padding is passed to the content's invoke, so the content stays clear
    // of the top bar.
    Scaffold(topBar = { PlainTopBar("Настройки", nav) }) { padding ->
        SettingsScreenContent(
            context, scope, app, enabled, hour, overdueWeekly, preview,
            openFile, password, askExport, busy, status,
        )(padding)
    }
}

/** Экран «Настройки» — напоминания, резервная копия, о приложении. */
class SettingsScreenContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val app: App,
    private val enabled: State<Boolean>,
    private val hour: State<Int>,
    private val overdueWeekly: State<Boolean>,
    private val preview: MutableState<List<String>?>,
    private val openFile: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val password: MutableState<String>,
    private val askExport: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
) {

    /**
     * Lays out the three sections in one scrolling column, each as a title followed by a card.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The Scaffold padding is applied before verticalScroll, so it stays fixed, while the
        // 16.dp padding comes after and scrolls with the content.
        val modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {

            SectionTitle("Напоминания")
            GarageCard { SettingsContent(context, scope, app, enabled, hour, overdueWeekly, preview) }

            SectionTitle("Резервная копия")
            // A new BackupSettings is built and invoked at once on each recomposition. It holds no
            // state of its own, only references to the screen's states.
            GarageCard { BackupSettings(openFile, password, askExport, busy, status)() }

            SectionTitle("О приложении")
            // `this` is the card's ColumnScope, which AboutSection takes as a constructor
            // argument.
            GarageCard { AboutSection(this)() }
        }
    }
}

/**
 * Блок резервной копии на экране настроек.
 */
internal class BackupSettings(
    private val openFile: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val passwordState: MutableState<String>,
    private val askExportState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val statusState: MutableState<String?>,
) {
    /**
     * FlowRow lets the buttons wrap. The full-width password field fills its own row, and the two
     * buttons follow below it, side by side when they fit.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        Text(
            text = "Автоматического копирования у приложения нет — оно выключено намеренно: иначе снимки документов уехали бы в облако вместе со всей папкой приложения. Копия делается вручную, шифруется паролем, и место для неё выбираете вы.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PasswordFormContent(
                openFile = openFile,
                passwordState = passwordState,
                askExportState = askExportState,
                busyState = busyState,
            )
        }
        // The progress row is shown only while busy is true, which is set when a picked file
        // starts processing.
        if (busyState.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(modifier = Modifier.padding(2.dp))
                Text(
                    text = "Идёт обработка файла…",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The status text stays visible until some code sets it back to null.
        statusState.value?.let { text ->
            Text(
                text = text,
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Пароль копии и две кнопки: сохранить копию (место для файла спросит экран через askExport)
 * и восстановить из файла. Без пароля и во время обработки кнопки не нажимаются.
 */
@Composable
internal fun PasswordFormContent(
    openFile: ManagedActivityResultLauncher<Array<String>, Uri?>,
    passwordState: MutableState<String>,
    askExportState: MutableState<Boolean>,
    busyState: MutableState<Boolean>,
) {
    // isNotBlank means a password made only of spaces counts as empty, and busy blocks both
    // actions during processing.
    val ready = passwordState.value.isNotBlank() && !busyState.value
    // The field is controlled: each edit is written straight to passwordState, which also feeds
    // `ready` on the next recomposition.
    OutlinedTextField(
        passwordState.value,
        { passwordState.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Пароль копии") },
        supportingText = { Text("Без него копию не открыть — запишите его отдельно") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
    )
    // Save only sets the flag, and the LaunchedEffect in SettingsScreen resets it and opens the
    // CreateDocument picker.
    Button(onClick = { askExportState.value = true }, enabled = ready) { Text("Сохранить копию") }
    OutlinedButton(onClick = { openFile.launch(arrayOf("*/*")) }, enabled = ready) { Text("Восстановить из копии") }
}
