/*
 * Shows picker options in a scrolling list, either flat or under uppercase headers built from
 * groupOf. Tapping a row passes that option to onPick, then sets the shared open state to false.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Прокручиваемый список вариантов выбора: сгруппированный, либо плоский. */
@Composable
internal fun <T> PickerFieldContent(
    groupOf: ((T) -> String)?,
    options: List<T>,
    titleOf: (T) -> String,
    onPick: (T) -> Unit,
    open: MutableState<Boolean>,
) {
    // The height cap of 420 dp makes long option lists scroll instead of growing the list.
    LazyColumn(Modifier.heightIn(max = 420.dp)) {
        if (groupOf == null) {
            items(options.size) { i ->
                val o = options[i]
                // onPick runs first, and only then is open cleared.
                OptionRow(titleOf(o)) { onPick(o); open.value = false }
            }
        } else {
            // groupBy keeps groups in order of first appearance and keeps the original order
            // inside each group, so A1, B1, A2 shows header A with A1 and A2, then header B with
            // B1.
            options.groupBy(groupOf).forEach { (group, items) ->
                item {
                    Text(
                        group.uppercase(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                    )
                }
                items(items.size) { i ->
                    val o = items[i]
                    OptionRow(titleOf(o)) { onPick(o); open.value = false }
                }
            }
        }
    }
}
