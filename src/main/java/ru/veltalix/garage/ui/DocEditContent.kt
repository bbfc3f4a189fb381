/*
 * Renders the body of a document edit form in Compose, where each field reads from and writes to a
 * state passed in by the caller, so the caller owns the draft and decides when to save it. Picking
 * a kind sets the per-car flag, may replace the title, and, for kinds with a term, fills an expiry
 * date derived from the issue date. Editing the issue date later recomputes the expiry the same
 * way. The reminder field appears only while an expiry is set, photos come from filesState, and
 * the add button only raises pickPhotoState for the caller to act on.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import java.time.Instant
import java.time.ZoneId

import ru.veltalix.garage.App
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.today
import ru.veltalix.garage.core.toDateOrNull
import ru.veltalix.garage.data.DocKind
import ru.veltalix.garage.data.Docs
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.DocumentFile
import ru.veltalix.garage.core.KeyValue

/**
 * Holds no state of its own: every edit is written straight into the given states, and
 * recomposition reads the new values back.
 */
@Composable
internal fun DocEditContent(
    filesState: State<List<DocumentFile>>,
    app: App,
    nav: NavHostController,
    vm: GarageViewModel,
    kindState: MutableState<DocKind?>,
    titleState: MutableState<String>,
    perCarState: MutableState<Boolean>,
    issuedState: MutableState<String?>,
    expiresState: MutableState<String?>,
    numberState: MutableState<String>,
    leadDaysState: MutableState<String>,
    garageState: State<GarageState>,
    noteState: MutableState<String>,
    pickPhotoState: MutableState<Boolean>,
    existingState: MutableState<Document?>
) {
    val kind: DocKind? = kindState.value
    PickerField(
        "Вид документа", kind, Docs.ALL, { it.title },
        { picked ->
            kindState.value = picked
            // Replace the title only while it is empty or still one of the standard kind titles
            if (titleState.value.isBlank() || Docs.ALL.any { it.title == titleState.value }) {
                titleState.value = picked.title
            }
            // The per-car flag follows the picked kind every time, overwriting whatever the switch
            // below was set to before.
            perCarState.value = picked.perCar
            val issuedDate = issuedState.value?.toDateOrNull()
            val term = picked.termMonths
            // The expiry is filled only when none is set yet, so a date the user entered survives
            // a kind change. With no parsable issue date and a 12-month term, it becomes today
            // plus 12 months.
            if (picked.hasExpiry && term != null && expiresState.value == null) {
                expiresState.value = (issuedDate ?: today()).plusMonths(term.toLong()).iso()
            }
            // Kinds without expiry clear it, which also hides the reminder field below.
            if (!picked.hasExpiry) {
                expiresState.value = null
            }
        }
    )
    Field(
        "Название",
        titleState.value,
        { titleState.value = it },
        capitalize = true
    )
    Field(
        "Номер",
        numberState.value,
        { numberState.value = it },
        placeholder = "Серия и номер"
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        DateField(
            "Выдан",
            issuedState.value,
            { issued: String? ->
                issuedState.value = issued
                // Unlike the picker, a new issue date overwrites an existing expiry whenever the
                // current kind has a term. Clearing the issue date, or giving one that does not
                // parse, leaves the expiry as it was.
                val term: Int? = kindState.value?.termMonths
                val issuedDate = issued?.toDateOrNull()
                if (term != null && issuedDate != null) {
                    expiresState.value = issuedDate.plusMonths(term.toLong()).iso()
                }
            },
            Modifier.weight(1f), true
        )
        DateField(
            "Действует до",
            expiresState.value,
            { expires: String? -> expiresState.value = expires },
            Modifier.weight(1f), true
        )
    }
    // leadDaysState is kept as text and is not cleared when the field is hidden, so it returns
    // unchanged if an expiry is set again.
    if (expiresState.value != null) {
        NumberField(
            "Напомнить за",
            leadDaysState.value,
            { leadDaysState.value = it },
            suffix = "дней"
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            val text =
                if (perCarState.value)
                    "Документ машины"
                else
                    "Документ водителя"
            Text(
                text,
                style = MaterialTheme.typography.titleSmall
            )
            // With no car selected, the name falls back to an empty string, leaving empty quotes
            // in the hint.
            val txt =
                if (perCarState.value)
                    ("Виден только у «" +
                            (garageState.value.car?.name
                                ?: "") + "»")
                else
                    "Виден при любой выбранной машине — как права и медсправка"
            Text(
                txt,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Switch(
            checked = perCarState.value,
            onCheckedChange = { perCarState.value = it }
        )
    }
    Field(
        "Заметка",
        noteState.value,
        { noteState.value = it },
        singleLine = false
    )
    HorizontalDivider()
    Text(
        "Снимки",
        style = MaterialTheme.typography.titleSmall
    )
    Text(
        "Хранятся внутри приложения. В галерею телефона не попадают, в облачный бэкап Android — тоже: он для этого приложения выключен.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    // The row is left out entirely when there are no photos, so it takes no space.
    if (filesState.value.isNotEmpty())
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val files = filesState.value
            // Keys use the file id so each item keeps its Compose state when files are added or
            // removed. DocItemContent returns the item content, which is then called with this row
            // scope and the index.
            items(files.size, key = { files[it].id }) { index ->
                DocItemContent(files, app, nav, vm)(this, index)
            }
        }
    // The button only sets the flag; whoever observes pickPhotoState opens the picker and resets
    // it.
    OutlinedButton(
        onClick = { pickPhotoState.value = true },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Добавить снимок")
    }
    // createdAt is read as epoch milliseconds and shown as a date in the device's time zone.
    val existing = existingState.value
    if (existing != null) {
        KeyValue(
            "Заведён",
            formatDate(
                Instant.ofEpochMilli(existing.createdAt)
                    .atZone(ZoneId.systemDefault()).toLocalDate()
            )
        )
    }
}
