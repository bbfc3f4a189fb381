/*
 * Three top app bars that share one look: each is a Material3 TopAppBar whose container colour is
 * the theme background. The garage bar shows either a fixed label or the garage name, which can be
 * edited in place, with an optional subtitle and an overflow menu. Name edits go to the view model
 * and come back through the state. The editor bar and the plain bar both have a back arrow that
 * calls the project's back helper on the nav controller, plus optional actions.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ru.veltalix.garage.back

/**
 * Верхняя панель главного экрана: название гаража (или подпись) и меню. [subtitle] — строка под
 * названием, которое остаётся редактируемым.
 */
@Composable
fun GarageTopBar(
    state: GarageState,
    vm: GarageViewModel,
    nav: NavHostController,
    pickedLabel: String? = null,
    subtitle: String? = null,
) {
    // The MutableState object is kept as well as the delegate, so the dropdown content gets the
    // same open flag that the menu button and the dismiss handler change.
    val menuOpen = remember { mutableStateOf(false) }
    var showMenu by menuOpen
    // This flag lives only in this composable. Tapping the name box sets it to true.
    var editingName by remember { mutableStateOf(false) }
    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
        title = {
            if (pickedLabel != null) {
                // When a label is given, it replaces the whole title column, so neither the name
                // editor nor the subtitle is drawn.
                Text(pickedLabel, style = MaterialTheme.typography.titleMedium)
            } else Column {
                // Редактор названия гаража: обычная подпись, по тапу — поле ввода
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { editingName = true }
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                ) {
                    // The field is controlled: it shows state.garageName and passes each keystroke
                    // to vm.setGarageName. A typed character appears only after the view model
                    // puts it back into the state.
                    if (editingName) {
                        BasicTextField(
                            value = state.garageName,
                            onValueChange = { vm.setGarageName(it) },
                            singleLine = true,
                            modifier = Modifier.width(200.dp),
                            textStyle = MaterialTheme.typography.titleMedium.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                            ),
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            decorationBox = { inner ->
                                Column {
                                    // The decoration box must call inner() or the text and cursor
                                    // are not drawn. The primary-coloured divider below it acts as
                                    // the field's underline.
                                    inner()
                                    HorizontalDivider(
                                        thickness = 2.dp,
                                        color = MaterialTheme.colorScheme.primary,
                                        modifier = Modifier.padding(top = 2.dp),
                                    )
                                }
                            },
                        )
                    } else {
                        // In read mode, the name is followed by a small pencil icon that marks the
                        // box as tappable.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(state.garageName, style = MaterialTheme.typography.titleMedium)
                            Spacer(Modifier.width(6.dp))
                            Icon(
                                Icons.Filled.Edit,
                                contentDescription = "Переименовать",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
                // The subtitle sits inside the else branch, so it shows only when no label is
                // given.
                if (subtitle != null) {
                    Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        },
        actions = {
            // Меню
            IconButton(onClick = { showMenu = true }) { Icon(Icons.Filled.MoreVert, "Меню") }
            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                // Content() runs with the dropdown content object as receiver, inside the menu's
                // column scope.
                with(GarageTopBarDropdownContent(nav, menuOpen)) { Content() }
            }
        },
    )
}

/** Редактор: назад, название экрана, удалить (если задан) и сохранить. */
@Composable
fun EditorTopBar(title: String, nav: NavHostController, onDelete: (() -> Unit)? = null, onSave: (() -> Unit)? = null) {
    // The delete and save actions are drawn only when their callbacks are non-null, so passing
    // neither gives a bar with just the back arrow and the title.
    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
        title = { Text(title, style = MaterialTheme.typography.titleMedium) },
        navigationIcon = { IconButton(onClick = { nav.back() }) { Icon(Icons.Filled.ArrowBack, "Назад") } },
        actions = {
            if (onDelete != null) IconButton(onClick = onDelete) {
                // The error colour marks delete as the destructive action.
                Icon(Icons.Filled.Delete, "Удалить", tint = MaterialTheme.colorScheme.error)
            }
            if (onSave != null) TextButton(onClick = onSave) { Text("Сохранить") }
        },
    )
}

/** Обычная вложенная страница: назад, название и необязательные действия. */
@Composable
fun PlainTopBar(title: String, nav: NavHostController, actions: @Composable () -> Unit = {}) {
    // The default empty lambda leaves the actions slot blank. The caller's composable is placed in
    // the bar's actions row.
    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
        title = { Text(title, style = MaterialTheme.typography.titleMedium) },
        navigationIcon = { IconButton(onClick = { nav.back() }) { Icon(Icons.Filled.ArrowBack, "Назад") } },
        actions = { actions() },
    )
}
