/*
 * Shows the user's documents in two groups, those tied to a car and those belonging to the driver,
 * and provides the form that creates or edits one document and the full-size view of a photo.
 * DocsScreen reads the view-model state and hands each DocDue to DocumentRow, which builds the
 * expiry line and status chip and shows thumbnails from a per-document file flow in the
 * repository. DocEditScreen keeps every form field in a saveable MutableState holder and passes
 * those holders to the top bar, the form content and composeDocument, which turns them into a
 * Document. An existing document is read into the holders once. A new one is saved the first time
 * a photo is attached to it, so the photo has a stored document to belong to.
 */
package ru.veltalix.garage.ui

import android.net.Uri
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ru.veltalix.garage.LocalApp
import ru.veltalix.garage.back
import ru.veltalix.garage.core.Chip
import ru.veltalix.garage.core.EmptyState
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.SectionTitle
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.core.LocalImageFull
import ru.veltalix.garage.core.days
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.stateColor
import ru.veltalix.garage.data.DocDue
import ru.veltalix.garage.data.DocKind
import ru.veltalix.garage.data.Docs
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.DueState
import ru.veltalix.garage.data.newId

/**
 * Builds the list from one snapshot of the view-model state, so both groups and the empty check
 * come from the same data.
 */
@Composable
fun DocsScreen(vm: GarageViewModel, nav: NavHostController) {
    val state by vm.state.collectAsState()
    // A document with any car id counts as a car document; one with no car id is treated as the
    // driver's.
    val ofCar = state.documents.filter { it.document.carId != null }
    val ofDriver = state.documents.filter { it.document.carId == null }
    Scaffold(
        topBar = { GarageTopBar(state, vm, nav, "Полисы, СТС, права") },
        floatingActionButton = {
            if (state.car != null) {
                // The add button exists only while a car is selected, because composeDocument
                // returns null without a car and the form could save nothing.
                ExtendedFloatingActionButton(
                    onClick = { nav.navigate("doc/edit") },
                    icon = { Icon(GarageIcons.add, null) },
                    text = { Text("Добавить документ") },
                )
            }
        },
    ) { padding ->
        if (state.documents.isEmpty()) {
            // Shown when there are no documents in either group, replacing the whole list.
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                EmptyState(
                    title = "Документов нет",
                    text = "Сфотографируйте полис, СТС и права. " +
                        "Снимки останутся в приложении: в галерею и в облако они не попадут, " +
                        "а срок действия приложение напомнит заранее.",
                    icon = GarageIcons.doc,
                )
            }
        } else {
            // The large bottom padding lets the last card scroll clear of the floating button.
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (ofCar.isNotEmpty()) {
                    // DocsCarTitle returns a function of the item scope, which is invoked here
                    // with this item's receiver.
                    item { DocsCarTitle(rememberUpdatedState(state))(this) }
                    // Keyed by document id, so each row keeps its remembered file flow when the
                    // list changes order.
                    items(ofCar, key = { it.document.id }) { due ->
                        DocumentRow(due) { nav.navigate("doc/edit?id=${due.document.id}") }
                    }
                }
                // The driver header appears only when at least one driver document exists.
                if (ofDriver.isNotEmpty()) {
                    item { DriverDocsHeader() }
                    items(ofDriver, key = { it.document.id }) { due ->
                        DocumentRow(due) { nav.navigate("doc/edit?id=${due.document.id}") }
                    }
                }
            }
        }
    }
}

/** Заголовок документов водителя: они видны при любой машине. */
@Composable
private fun DriverDocsHeader() {
    SectionTitle("Документы водителя")
}

/**
 * Draws one document card with its expiry text, a chip for any state other than LATER, and
 * thumbnails of its attached files.
 */
@Composable
fun DocumentRow(due: DocDue, onClick: () -> Unit) {
    val app = LocalApp.current
    // Keyed on the document id, so the flow is requested again only when this row shows a
    // different document. Until the first emission the list is empty and no thumbnail row is
    // drawn.
    val files by remember(due.document.id) { app.repo.files(due.document.id) }
        .collectAsState(initial = emptyList())
    val color = stateColor(due.state)
    GarageCard(
        onClick = onClick,
        color = if (due.state == DueState.LATER) null else color,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(due.document.title, style = MaterialTheme.typography.titleMedium)
                Text(
                    buildString {
                        // With number "AB 123" the line starts "AB 123 · ", and without a number
                        // the expiry text comes first.
                        due.document.number?.let { append("$it · ") }
                        append(
                            when {
                                due.expires == null -> "без срока"
                                due.state == DueState.OVERDUE -> "истёк ${formatDate(due.expires)}"
                                else -> "до ${formatDate(due.expires)}"
                            },
                        )
                        // The day count is added only for 0 to 365 days left, so overdue documents
                        // and those more than a year away show the date alone.
                        due.daysLeft?.takeIf { it in 0..365 }?.let { append(", ${days(it)}") }
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // An undated document gets no chip even when its state is not LATER. Any state other
            // than OVERDUE and NOW is labelled "Скоро".
            if (due.state != DueState.LATER && due.expires != null) {
                Chip(
                    when (due.state) {
                        DueState.OVERDUE -> "Истёк"
                        DueState.NOW -> "Истекает"
                        else -> "Скоро"
                    },
                    color,
                )
            }
        }
        // Thumbnails are keyed by file id and cropped to 64 dp squares.
        if (files.isNotEmpty()) {
            LazyRow(
                Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(files, key = { it.id }) { file ->
                    LocalImage(file.file, app.photos, Modifier.size(64.dp), scale = ContentScale.Crop)
                }
            }
        }
    }
}

/**
 * Opens the form for docId, or for a new document when docId is null.
 */
@Composable
fun DocEditScreen(vm: GarageViewModel, nav: NavHostController, docId: String?) {
    val app = LocalApp.current
    val state by vm.state.collectAsState()
    // The top bar and form read the garage state through a State holder.
    val garage = rememberUpdatedState(state)
    // Holders for the top bar and the form, which read and write them; the delegates beside them
    // serve this screen's own code.
    // Документ уже есть в базе: открыт существующий или сохранён при добавлении снимка.
    // Saveable, as are the form and editId below, so they outlive a visit to the full-size photo.
    val savedState = rememberSaveable { mutableStateOf(docId != null) }
    // A docId means the document is already stored, so attaching a photo must not save it a second
    // time.
    var saved by savedState
    // A new document has nothing to read, so it counts as loaded at once. An existing one waits
    // for the effect below.
    val loadedState = rememberSaveable { mutableStateOf(!saved) }
    var loaded by loadedState
    // Holds the stored document so composeDocument copies it, which keeps its id and any fields
    // the form does not edit, such as createdAt.
    val existingState = rememberSaveable(stateSaver = DocumentSaver) { mutableStateOf<Document?>(null) }
    var existing by existingState

    val kindState = rememberSaveable(stateSaver = DocKindSaver) { mutableStateOf<DocKind?>(null) }
    var kind by kindState
    val titleState = rememberSaveable { mutableStateOf("") }
    var title by titleState
    val numberState = rememberSaveable { mutableStateOf("") }
    var number by numberState
    val issuedState = rememberSaveable { mutableStateOf<String?>(null) }
    var issuedAt by issuedState
    val expiresState = rememberSaveable { mutableStateOf<String?>(null) }
    var expiresAt by expiresState
    val perCarState = rememberSaveable { mutableStateOf(true) }
    var perCar by perCarState
    val leadDaysState = rememberSaveable { mutableStateOf("30") }
    var leadDays by leadDaysState
    val noteState = rememberSaveable { mutableStateOf("") }
    var note by noteState

    // Generated once and saved, so photos attached before and after the first save use the same
    // id.
    val editId = rememberSaveable { docId ?: newId() }
    val files = remember(editId) { app.repo.files(editId) }.collectAsState(initial = emptyList())

    // Runs on first composition. Because loaded is saveable, coming back to the screen finds it
    // already true and leaves the typed values alone.
    LaunchedEffect(docId) {
        // Loaded once: back from the full-size photo, the form keeps what was typed.
        if (saved && !loaded) {
            // If no document is found for the id, the fields stay at their defaults but the form
            // is still marked loaded.
            vm.document(editId)?.let { d ->
                existing = d
                // Maps the stored kind key back to a DocKind for the form.
                kind = Docs.of(d.kind)
                title = d.title
                number = d.number.orEmpty()
                issuedAt = d.issuedAt
                expiresAt = d.expiresAt
                // The switch reflects whether the document was tied to a car. When off, saving
                // clears the car id.
                perCar = d.carId != null
                // Held as text for the text field; composeDocument parses it back and clamps it.
                leadDays = d.leadDays.toString()
                note = d.note.orEmpty()
            }
        }
        loaded = true
    }

    // Reads the holders at the moment of the call, so callbacks created earlier still see the
    // latest input.
    fun compose(): Document? {
        return composeDocument(editId, garage, titleState, kindState, existingState, perCarState, numberState, issuedState, expiresState, leadDaysState, noteState)
    }

    // Снимок добавляется только к сохранённому документу: несохранённый сначала сохраняется.
    val photoPick = rememberPhotoPicker(onPicked = { name ->
        val current = compose()
        if (current == null) {
            // Reached when no car is selected as well as when both the title and the kind name are
            // blank.
            vm.say("Сначала заполните название документа")
        } else {
            if (!saved) {
                // The first attached photo stores the document, and the saved flag stops later
                // photos from saving it again.
                vm.saveDocument(current)
                saved = true
            }
            // Attached under current.id, which equals editId because a new document is built with
            // it and a loaded one has it as its id.
            vm.addFile(current.id, name)
        }
    })
    // Plain remember, so open dialogs close when the screen is recreated while the form values
    // persist.
    val showPhotoSourceState = remember { mutableStateOf(false) }
    var showPhotoSource by showPhotoSourceState
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState

    // The top bar and the content receive the same holders this screen reads, so edits made in
    // either reach composeDocument.
    Scaffold(
        topBar = {
            DocEditTopBarContent(
                nav, garage, vm, existingState, savedState, confirmDeleteState, editId,
                titleState, kindState, perCarState, numberState, issuedState, expiresState, leadDaysState, noteState,
            )()
        },
        content = DocEditScreenContent(
            loadedState, files, app, nav, vm, kindState, titleState, perCarState, issuedState, expiresState,
            numberState, leadDaysState, garage, noteState, showPhotoSourceState, existingState,
        ),
    )

    // The dismiss callback clears the flag that opened the dialog.
    if (showPhotoSource) {
        PhotoSourceDialog(photoPick) { showPhotoSource = false }
    }

    if (confirmDelete) {
        // Deletes by editId and then leaves the screen, because the form would otherwise show a
        // document that no longer exists.
        ConfirmDialog(
            title = "Удалить документ?",
            text = "Удалятся и снимки — восстановить их будет нечем, кроме резервной копии.",
            onConfirm = {
                vm.deleteDocument(editId)
                nav.back()
            },
            onDismiss = { confirmDelete = false },
        )
    }
}

/** The loaded document and the chosen kind outlive a visit to the full-size photo. */
private val DocumentSaver = listSaver<Document?, Any?>(
    save = { d -> d?.run { listOf(id, carId, kind, title, number, issuedAt, expiresAt, note, leadDays, createdAt) }.orEmpty() },
    restore = { v ->
        if (v.isEmpty()) null else Document(
            v[0] as String, v[1] as String?, v[2] as String, v[3] as String, v[4] as String?,
            v[5] as String?, v[6] as String?, v[7] as String?, v[8] as Int, v[9] as Long,
        )
    },
)
/**
 * Stores only the kind key and looks the DocKind up again with Docs.of when restoring.
 */
private val DocKindSaver = Saver<DocKind?, String>(save = { it?.key }, restore = { Docs.of(it) })

/** Собирает документ из формы; null — сохранять пока нечего (нет машины или имени). */
fun composeDocument(
    editId: String,
    gState: State<GarageState>,
    titleState: MutableState<String>,
    kindState: MutableState<DocKind?>,
    existingState: MutableState<Document?>,
    perCarState: MutableState<Boolean>,
    numberState: MutableState<String>,
    issuedState: MutableState<String?>,
    expiresState: MutableState<String?>,
    leadDaysState: MutableState<String>,
    noteState: MutableState<String>,
): Document? {
    // Every holder is read once up front, so the document is built from one consistent set of
    // values.
    val state = gState.value
    val title = titleState.value
    val kind = kindState.value
    val existing = existingState.value
    val perCar = perCarState.value
    val number = numberState.value
    val issuedAt = issuedState.value
    val expiresAt = expiresState.value
    val leadDays = leadDaysState.value
    val note = noteState.value
    // Without a selected car nothing is built, even for a driver document with perCar off.
    val car = state.car ?: return null
    // A blank title falls back to the kind's title. With no kind chosen the name is empty, and
    // null is returned.
    val name = title.trim().ifBlank { kind?.title.orEmpty() }
    if (name.isBlank()) return null
    // A new document starts from editId with a name. An existing one keeps its id and the fields
    // not set below.
    val base = existing ?: Document(id = editId, kind = kind?.key ?: "other", title = name)
    // The lead time is parsed and clamped: "abc" gives 30, "500" gives 365 and "-5" gives 0. A
    // blank number or note becomes null, and a missing kind is stored as "other".
    return base.copy(
        carId = if (perCar) car.id else null,
        kind = kind?.key ?: "other",
        title = name,
        number = number.trim().ifBlank { null },
        issuedAt = issuedAt,
        expiresAt = expiresAt,
        leadDays = leadDays.toIntOrNull()?.coerceIn(0, 365) ?: 30,
        note = note.trim().ifBlank { null },
    )
}

/**
 * Shows one stored photo by file name at full size, or a message when the route carries no name.
 */
@Composable
fun PhotoScreen(nav: NavHostController, name: String?) {
    val app = LocalApp.current
    Scaffold(topBar = { PlainTopBar("Снимок", nav) }) { padding ->
        Box(
            Modifier.fillMaxSize().padding(padding).background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center,
        ) {
            if (name == null) {
                Text("Снимок не найден")
            } else {
                LocalImageFull(name, app.photos)
            }
        }
    }
}
