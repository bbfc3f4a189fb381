/*
 * Compose input fields that the editor forms are built from, plus a form column, an option row and
 * a delete confirmation dialog. Text, number and money fields pass each edit straight up through
 * onValue, with number and money input filtered by decimalOnly first, so the caller owns the
 * string state. Date and picker fields share TapField, a read-only field whose interactions set a
 * local open flag. While that flag is true a dialog is composed. Cancel, or a dismiss, clears the
 * flag again.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.toDateOrNull
import java.time.LocalDate

/**
 * Поля форм редакторов (машина, запись, план, документ, пробег). Значения — строки: числа и суммы
 * разбирает тот, кто сохраняет; даты — ISO yyyy-MM-dd.
 */

private const val DAY_MS = 86_400_000L

/** Текстовое поле; [required] добавляет к подписи звёздочку. */
@Composable
fun Field(
    label: String,
    value: String,
    onValue: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    singleLine: Boolean = true,
    capitalize: Boolean = false,
    autoFocus: Boolean = false,
    required: Boolean = false,
    keyboard: KeyboardType = KeyboardType.Text,
) {
    // Remembered so the same requester stays attached to the field across recompositions, which
    // the autoFocus effect below needs in order to move focus.
    val focus = remember { FocusRequester() }
    OutlinedTextField(
        value, onValue,
        modifier.fillMaxWidth().focusRequester(focus),
        label = { Text(if (required) "$label *" else label) },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        keyboardOptions = KeyboardOptions(
            capitalization = if (capitalize) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
            keyboardType = keyboard,
        ),
    )
    // Keyed on Unit, the effect runs once when the field enters composition, so later
    // recompositions never pull focus back here.
    if (autoFocus) LaunchedEffect(Unit) { focus.requestFocus() }
}

/** Числовое поле: [integer] — только цифры, иначе ещё и одна запятая или точка. */
@Composable
fun NumberField(
    label: String,
    value: String,
    onValue: (String) -> Unit,
    modifier: Modifier = Modifier,
    suffix: String? = null,
    placeholder: String? = null,
    integer: Boolean = false,
    singleLine: Boolean = true,
) {
    // Edits are filtered before they reach onValue, so rejected characters never enter the
    // caller's state. With integer, "1 200" becomes "1200". Otherwise "12a,5.3" becomes "12,53",
    // because only the first separator survives.
    OutlinedTextField(
        value,
        { onValue(if (integer) it.filter(Char::isDigit) else it.decimalOnly()) },
        modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        suffix = suffix?.let { { Text(it) } },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = if (integer) KeyboardType.Number else KeyboardType.Decimal),
    )
}

/** Сумма в рублях с копейками; без [prefix] и [suffix] справа стоит «₽». */
@Composable
fun MoneyField(
    label: String,
    value: String,
    onValue: (String) -> Unit,
    modifier: Modifier = Modifier,
    prefix: String? = null,
    suffix: String? = null,
) {
    // The suffix is the given one. Otherwise it is "₽", but only when there is no prefix: a prefix
    // "+" with no suffix shows no unit at all.
    val unit = suffix ?: if (prefix == null) "₽" else null
    OutlinedTextField(
        value,
        { onValue(it.decimalOnly()) },
        modifier.fillMaxWidth(),
        label = { Text(label) },
        prefix = prefix?.let { { Text("$it ") } },
        suffix = unit?.let { { Text(it) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/** Цифры и первый десятичный разделитель. */
private fun String.decimalOnly(): String {
    // The flag lives outside the predicate, and filter visits characters left to right, so once
    // the first comma or dot is kept every later one is dropped: "1.2,3" gives "1.23". The kept
    // separator is not normalised, and an empty string gives an empty string.
    var separator = false
    return filter {
        when {
            it.isDigit() -> true
            (it == ',' || it == '.') && !separator -> { separator = true; true }
            else -> false
        }
    }
}

/** Поле даты: нажатие открывает календарь; [clearable] — крестик очищает дату. */
@Composable
fun DateField(
    label: String,
    value: String?,
    onValue: (String?) -> Unit,
    modifier: Modifier = Modifier,
    clearable: Boolean = false,
) {
    val open = remember { mutableStateOf(false) }
    // Shows formatDate of the stored ISO value, or nothing when the value is null. The clear icon
    // appears only when clearable is set and a date is present, and it reports null.
    TapField(
        label, value?.let { formatDate(it) } ?: "", open, modifier,
        trailing = if (clearable && value != null) {
            { IconButton(onClick = { onValue(null) }) { Icon(Icons.Filled.Clear, "Очистить") } }
        } else null,
    )
    // The picker state is remembered only while the dialog is composed, so each opening starts
    // from the current value, or from today when the value is null or does not parse. For example,
    // 2026-02-02 is epoch day 20486, which gives 1769990400000 ms.
    if (open.value) {
        // DatePicker считает в миллисекундах UTC, полночь выбранного дня.
        val picker = rememberDatePickerState(
            initialSelectedDateMillis = (value?.toDateOrNull() ?: LocalDate.now()).toEpochDay() * DAY_MS,
        )
        // Done converts back with floorDiv, which rounds negative millis down to the right day
        // before 1970: -1 ms gives 1969-12-31, where plain division would give 1970-01-01. With no
        // selected date, onValue is not called, but the dialog still closes.
        DatePickerDialog(
            onDismissRequest = { open.value = false },
            confirmButton = {
                TextButton(onClick = {
                    picker.selectedDateMillis?.let { onValue(LocalDate.ofEpochDay(Math.floorDiv(it, DAY_MS)).iso()) }
                    open.value = false
                }) { Text("Готово") }
            },
            dismissButton = { TextButton(onClick = { open.value = false }) { Text("Отмена") } },
        ) {
            DatePicker(picker)
        }
    }
}

/** Выбор из списка [options] в диалоге; [groupOf] делит список на группы. */
@Composable
fun <T> PickerField(
    label: String,
    value: T?,
    options: List<T>,
    titleOf: (T) -> String,
    onPick: (T) -> Unit,
    groupOf: ((T) -> String)? = null,
    placeholder: String? = null,
) {
    val open = remember { mutableStateOf(false) }
    // Shows titleOf of the current value, or empty text when the value is null.
    TapField(
        label, value?.let(titleOf) ?: "", open, Modifier, placeholder,
        trailing = { Icon(Icons.Filled.ArrowDropDown, null) },
    )
    if (open.value) {
        // The dialog has no confirm button. A choice is made inside PickerFieldContent, which
        // receives onPick and the open flag, while Cancel only clears the flag.
        AlertDialog(
            onDismissRequest = { open.value = false },
            title = { Text(label) },
            text = { PickerFieldContent(groupOf, options, titleOf, onPick, open) },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { open.value = false }) { Text("Отмена") } },
        )
    }
}

/** Поле только для чтения: нажатие на него ставит [open]. */
@Composable
private fun TapField(
    label: String,
    text: String,
    open: MutableState<Boolean>,
    modifier: Modifier,
    placeholder: String? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val source = remember { MutableInteractionSource() }
    // The field has no click handler and ignores edits, so opening depends on this collection. It
    // starts once per source and is cancelled when the field leaves composition.
    LaunchedEffect(source) { source.interactions.collect(TapSourceCollector { open.value = true }) }
    OutlinedTextField(
        text, {},
        modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        trailingIcon = trailing,
        singleLine = true,
        interactionSource = source,
    )
}

/** Строка варианта в списке выбора. */
@Composable
fun OptionRow(title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the 12dp vertical padding is part of the touch area.
    Text(
        title,
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        style = MaterialTheme.typography.bodyLarge,
    )
}

/** Столбец формы: поля с отступами по краям и между собой. */
@Composable
fun FormColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth comes before padding, so the column spans the full width and its content sits
    // 16dp in. spacedBy puts 12dp only between children, not before the first or after the last.
    Column(
        modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/** Подтверждение необратимого действия (удаление). */
@Composable
fun ConfirmDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirm calls onDismiss before onConfirm, so the caller's dialog flag is cleared before the
    // action runs. Cancel, a back press and a tap outside all go only through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = {
            TextButton(onClick = { onDismiss(); onConfirm() }) { ConfirmButtonLabel("Удалить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
